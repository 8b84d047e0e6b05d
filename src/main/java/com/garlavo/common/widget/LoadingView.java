/*
 * Switches a layout between a content state, a loading state and an error state by showing and
 * hiding views. When inflation finishes, the view resolves four child ids by name through
 * ResourcesManager, caching them in static fields for the whole process, and hands the children it
 * finds to a LoadingHolder. The holder keeps the current state and the message texts, and its
 * reset() is the one place where visibility is applied. The public methods of LoadingView forward
 * to the holder and return this, so calls can be chained. The caller must supply the content panel
 * through applyContentPanel, and no visibility changes until a show method is called.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.common.assist.ResourcesManager;

/**
 * The view itself acts as the loading panel, so showContent sets this whole layout to GONE. For
 * that reason the content panel must sit outside this view.
 */
public class LoadingView extends RelativeLayout {

    /**
     * The field initializer runs before inflation completes, so the holder already exists when
     * onFinishInflate fills it in.
     */
    private final LoadingHolder mLoadingHolder = new LoadingHolder();

    public LoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
    }

    public static LoadingView inflate(final Context context, final int resId) {
        // Inflates with no parent, so layout params declared on the layout's root element are not
        // applied. The cast throws ClassCastException if that root element is not a LoadingView.
        return (LoadingView) LayoutInflater.from(context).inflate(resId, null);
    }

    public static LoadingView inflate(final ViewGroup root, final int resId) {
        if (root == null) {
            throw new NullPointerException(
                    "Root view cannot be null. Use #inflate(Context, int) instead."
            );
        }

        // With attachToRoot false, root only supplies layout params, and the caller must add the
        // returned view itself.
        return (LoadingView) LayoutInflater.from(root.getContext()).inflate(resId, root,
                false);
    }

    /*
     * ************************************************************************************
     *
     * Overrides
     *
     * ************************************************************************************
     */

    @Override
    protected void onFinishInflate() {
        // Must run before the lookups below, because the static ids stay 0 until they are
        // resolved.
        initializeResources(getContext());
        // The fields are assigned directly, not through the apply methods, so reset runs once at
        // the end rather than once per view. Unless a show method ran earlier, the state is still
        // unknown, and that reset leaves the layout's own visibilities as they are.
        mLoadingHolder.mLoadingPanel = this;
        mLoadingHolder.mRetryView = findView(sRetryViewId);
        mLoadingHolder.mLoadingProgressView = findView(sLoadingProgressViewId);
        // findText casts the result, so a matching id on a view that is not a TextView throws
        // ClassCastException.
        mLoadingHolder.mErrorMessageView = findText(sErrorMessageViewId);
        mLoadingHolder.mLoadingInformationView = findText(sLoadingInformationViewId);
        mLoadingHolder.reset();
    }

    /*
     * ************************************************************************************
     *
     * LoadingHolder proxy
     *
     * ************************************************************************************
     */

    public LoadingView applyContentPanel(final View contentPanel) {
        // Replacing the panel re-applies the current state's visibility to the new panel, while
        // the old panel keeps whatever visibility it last had.
        mLoadingHolder.applyContentPanel(contentPanel);
        return this;
    }

    public LoadingView setSupportRetryView(final boolean supportRetryView) {
        // This takes effect at once only while the error state is showing; otherwise it is applied
        // the next time the error state is shown.
        mLoadingHolder.setSupportRetryView(supportRetryView);
        return this;
    }

    public LoadingView setSupportErrorMessageView(final boolean supportErrorMessageView) {
        mLoadingHolder.setSupportErrorMessageView(supportErrorMessageView);
        return this;
    }

    public LoadingView setOnRetryListener(final OnRetryListener onRetryListener) {
        // A later call with null keeps the click handler but empties its delegate, so taps on the
        // retry view then do nothing.
        mLoadingHolder.setOnRetryListener(onRetryListener);
        return this;
    }

    public LoadingView setErrorMessage(final int errorMessageId) {
        // A message id and a message text replace each other: the most recent setter wins.
        mLoadingHolder.setErrorMessage(errorMessageId);
        return this;
    }

    public LoadingView setErrorMessage(final CharSequence errorMessageText) {
        mLoadingHolder.setErrorMessage(errorMessageText);
        return this;
    }

    public LoadingView setLoadingInformation(final int loadingInformationId) {
        mLoadingHolder.setLoadingInformation(loadingInformationId);
        return this;
    }

    public LoadingView setLoadingInformation(final CharSequence loadingInformationText) {
        mLoadingHolder.setLoadingInformation(loadingInformationText);
        return this;
    }

    public LoadingView showContent() {
        // Shows the content panel and hides this view along with every child it manages.
        mLoadingHolder.showContent();
        return this;
    }

    public LoadingView showLoading() {
        mLoadingHolder.showLoading();
        return this;
    }

    public LoadingView showLoading(final int loadingInformationId) {
        mLoadingHolder.showLoading(loadingInformationId);
        return this;
    }

    public LoadingView showLoading(final CharSequence loadingInformationText) {
        mLoadingHolder.showLoading(loadingInformationText);
        return this;
    }

    public LoadingView showError() {
        mLoadingHolder.showError();
        return this;
    }

    public LoadingView showError(final int errorMessageId) {
        mLoadingHolder.showError(errorMessageId);
        return this;
    }

    public LoadingView showError(final CharSequence errorMessageText) {
        mLoadingHolder.showError(errorMessageText);
        return this;
    }

    public View getContentPanel() {
        return mLoadingHolder.getContentPanel();
    }

    public View getLoadingPanel() {
        return mLoadingHolder.getLoadingPanel();
    }

    public View getRetryView() {
        return mLoadingHolder.getRetryView();
    }

    public View getLoadingProgressView() {
        return mLoadingHolder.getLoadingProgressView();
    }

    public TextView getErrorMessageView() {
        return mLoadingHolder.getErrorMessageView();
    }

    public TextView getLoadingInformationView() {
        return mLoadingHolder.getLoadingInformationView();
    }

    public LoadingView reset() {
        // Re-applies the visibilities of the current state; before the first show call it has no
        // effect.
        mLoadingHolder.reset();
        return this;
    }

    /*
     * ************************************************************************************
     *
     * Internals
     *
     * ************************************************************************************
     */

    private View findView(final int id) {
        // An id of -1 is treated as absent and gives null; the holder checks every view for null,
        // so a layout can leave out any of these children.
        return id != -1 ? findViewById(id) : null;
    }

    private TextView findText(final int id) {
        // The cast fails with ClassCastException if the id belongs to a view that is not a
        // TextView.
        return id != -1 ? (TextView) findViewById(id) : null;
    }

    private static void initializeResources(final Context context) {
        // Only the first instance in the process resolves the names; later instances reuse the
        // cached ids. Layouts must therefore declare ids with exactly these names.
        if (!sResourcesInitialized) {
            final ResourcesManager rm = ResourcesManager.getInstance(context);
            sRetryViewId = rm.getIdResource("retryView");
            sErrorMessageViewId = rm.getIdResource("errorMessage");
            sLoadingProgressViewId = rm.getIdResource("loadingProgress");
            sLoadingInformationViewId = rm.getIdResource("loadingInformation");
            sResourcesInitialized = true;
        }
    }

    /*
     * ************************************************************************************
     *
     * OnRetryListener
     *
     * ************************************************************************************
     */

    public static interface OnRetryListener {
        /**
         * Receives the retry view that was clicked.
         */
        public void onRetry(final View retryView);
    }

    /*
     * ************************************************************************************
     *
     * LoadingHolder
     *
     * ************************************************************************************
     */

    public final static class LoadingHolder {

        // -------------------------------------------------------------------------------
        // Constants
        // -------------------------------------------------------------------------------

        private static final int SHOW = View.VISIBLE;
        /**
         * GONE, not INVISIBLE, so hidden parts take up no layout space.
         */
        private static final int HIDE = View.GONE;

        /**
         * Initial state: reset does nothing until setState moves the holder out of it.
         */
        private static final int STATE_UNKNOWN = -1;
        private static final int STATE_CONTENT = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_ERROR = 2;

        // -------------------------------------------------------------------------------
        // Members
        // -------------------------------------------------------------------------------

        private View mContentPanel;
        private View mLoadingPanel;
        private View mRetryView;
        private View mLoadingProgressView;
        private TextView mErrorMessageView;
        private TextView mLoadingInformationView;

        /**
         * Both parts of the error state are shown unless a caller turns them off.
         */
        private boolean mSupportRetryView = true;
        private boolean mSupportErrorMessageView = true;

        private int mState = STATE_UNKNOWN;

        /**
         * An id of 0 means the matching text field is the one in use. Each setter clears the other
         * field, so at most one of the pair is active.
         */
        private int mErrorMessageId = 0;
        private int mLoadingInformationId = 0;
        private CharSequence mErrorMessageText = null;
        private CharSequence mLoadingInformationText = null;

        /**
         * Created lazily and kept for good, so the listener can be swapped without binding the
         * retry view again.
         */
        private OnRetryClickListener mOnRetryClickListener = null;

        // -------------------------------------------------------------------------------
        // General setters
        // -------------------------------------------------------------------------------

        public LoadingHolder applyContentPanel(final View contentPanel) {
            // The comparison is by identity, so passing the current panel again neither resets nor
            // touches visibility.
            if (mContentPanel != contentPanel) {
                mContentPanel = contentPanel;
                reset();
            }

            return this;
        }

        public LoadingHolder applyLoadingPanel(final View loadingPanel) {
            if (mLoadingPanel != loadingPanel) {
                mLoadingPanel = loadingPanel;
                reset();
            }

            return this;
        }

        public LoadingHolder applyRetryView(final View retryView) {
            if (mRetryView != retryView) {
                mRetryView = retryView;
                // The existing click handler is attached to the new view only when it holds a real
                // listener.
                if (retryView != null && mOnRetryClickListener != null && mOnRetryClickListener.onRetryListener != null) {
                    retryView.setOnClickListener(mOnRetryClickListener);
                }
                reset();
            }

            return this;
        }

        public LoadingHolder applyLoadingProgressView(final View loadingProgressView) {
            if (mLoadingProgressView != loadingProgressView) {
                mLoadingProgressView = loadingProgressView;
                reset();
            }

            return this;
        }

        public LoadingHolder applyErrorMessageView(final TextView errorMessageView) {
            if (mErrorMessageView != errorMessageView) {
                mErrorMessageView = errorMessageView;
                // Copies the cached message into the new view, so a message set before the view
                // existed still appears.
                setText(mErrorMessageView, mErrorMessageId, mErrorMessageText);
                reset();
            }

            return this;
        }

        public LoadingHolder applyLoadingInformationView(final TextView loadingInformationView) {
            if (mLoadingInformationView != loadingInformationView) {
                mLoadingInformationView = loadingInformationView;
                setText(mLoadingInformationView, mLoadingInformationId, mLoadingInformationText);
                reset();
            }

            return this;
        }

        // -------------------------------------------------------------------------------
        // Appearance and presentation setters
        // -------------------------------------------------------------------------------

        public LoadingHolder setSupportRetryView(final boolean supportRetryView) {
            if (mSupportRetryView != supportRetryView) {
                mSupportRetryView = supportRetryView;

                // Outside the error state the retry view is hidden anyway; reset reads the flag
                // when the error state is shown.
                if (mState == STATE_ERROR) {
                    setVisibility(mRetryView, supportRetryView);
                }
            }

            return this;
        }

        public LoadingHolder setSupportErrorMessageView(final boolean supportErrorMessageView) {
            if (mSupportErrorMessageView != supportErrorMessageView) {
                mSupportErrorMessageView = supportErrorMessageView;

                if (mState == STATE_ERROR) {
                    setVisibility(mErrorMessageView, supportErrorMessageView);
                }
            }

            return this;
        }

        public LoadingHolder setOnRetryListener(final OnRetryListener onRetryListener) {
            // The wrapper is created on the first non-null listener and is never discarded.
            if (mOnRetryClickListener == null && onRetryListener != null) {
                mOnRetryClickListener = new OnRetryClickListener();
            }

            if (mOnRetryClickListener != null) {
                mOnRetryClickListener.onRetryListener = onRetryListener;
            }

            // Binds the handler again on each call. If no listener was ever set, the wrapper is
            // null and this clears the view's click handler.
            if (mRetryView != null) {
                mRetryView.setOnClickListener(mOnRetryClickListener);
            }

            return this;
        }

        public LoadingHolder setErrorMessage(final int errorMessageId) {
            // The text is cleared so that a later applyErrorMessageView falls back to the id.
            mErrorMessageText = null;
            mErrorMessageId = errorMessageId;
            setText(mErrorMessageView, errorMessageId, null);
            return this;
        }

        public LoadingHolder setErrorMessage(final CharSequence errorMessageText) {
            // Zeroing the id makes setText take its text branch.
            mErrorMessageId = 0;
            mErrorMessageText = errorMessageText;
            setText(mErrorMessageView, 0, errorMessageText);
            return this;
        }

        public LoadingHolder setLoadingInformation(final int loadingInformationId) {
            mLoadingInformationText = null;
            mLoadingInformationId = loadingInformationId;
            setText(mLoadingInformationView, loadingInformationId, null);
            return this;
        }

        public LoadingHolder setLoadingInformation(final CharSequence loadingInformationText) {
            mLoadingInformationId = 0;
            mLoadingInformationText = loadingInformationText;
            setText(mLoadingInformationView, 0, loadingInformationText);
            return this;
        }

        // -------------------------------------------------------------------------------
        // Runtime states
        // -------------------------------------------------------------------------------

        public LoadingHolder showContent() {
            return setState(STATE_CONTENT);
        }

        public LoadingHolder showLoading() {
            return setState(STATE_LOADING);
        }

        public LoadingHolder showLoading(final int loadingInformationId) {
            // The text is set before the state changes, so the information view already holds the
            // new text when it becomes visible.
            return setLoadingInformation(loadingInformationId).showLoading();
        }

        public LoadingHolder showLoading(final CharSequence loadingInformationId) {
            return setLoadingInformation(loadingInformationId).showLoading();
        }

        public LoadingHolder showError() {
            return setState(STATE_ERROR);
        }

        public LoadingHolder showError(final int errorMessageId) {
            return setErrorMessage(errorMessageId).showError();
        }

        public LoadingHolder showError(final CharSequence errorMessageId) {
            return setErrorMessage(errorMessageId).showError();
        }

        // -------------------------------------------------------------------------------
        // General getters
        // -------------------------------------------------------------------------------

        public View getContentPanel() {
            return mContentPanel;
        }

        public View getLoadingPanel() {
            return mLoadingPanel;
        }

        public View getRetryView() {
            return mRetryView;
        }

        public View getLoadingProgressView() {
            return mLoadingProgressView;
        }

        public TextView getErrorMessageView() {
            return mErrorMessageView;
        }

        public TextView getLoadingInformationView() {
            return mLoadingInformationView;
        }

        public LoadingHolder reset() {
            // For example, showError("Offline") stores the text with id 0, writes it to the
            // message view, then sets the state to error. Reset then hides the content panel, the
            // progress view and the information view, shows this panel, and shows the retry and
            // message views according to their support flags.
            if (mState != STATE_UNKNOWN) {
                switch (mState) {
                    case STATE_CONTENT:
                        setVisibility(mContentPanel, SHOW);
                        setVisibility(mLoadingPanel, HIDE);
                        setVisibility(mRetryView, HIDE);
                        setVisibility(mErrorMessageView, HIDE);
                        setVisibility(mLoadingProgressView, HIDE);
                        setVisibility(mLoadingInformationView, HIDE);
                        break;

                    case STATE_LOADING:
                        setVisibility(mContentPanel, HIDE);
                        setVisibility(mLoadingPanel, SHOW);
                        setVisibility(mRetryView, HIDE);
                        setVisibility(mErrorMessageView, HIDE);
                        setVisibility(mLoadingProgressView, SHOW);
                        setVisibility(mLoadingInformationView, SHOW);
                        break;

                    case STATE_ERROR:
                        setVisibility(mContentPanel, HIDE);
                        setVisibility(mLoadingPanel, SHOW);
                        // Only the error state consults the support flags; the other states fix
                        // these two views as hidden.
                        setVisibility(mRetryView, mSupportRetryView);
                        setVisibility(mErrorMessageView, mSupportErrorMessageView);
                        setVisibility(mLoadingProgressView, HIDE);
                        setVisibility(mLoadingInformationView, HIDE);
                        break;
                }
            }

            return this;
        }

        private LoadingHolder setState(final int state) {
            // The only place that writes mState, so every state change is followed by a reset.
            mState = state;
            return reset();
        }

        private static void setText(final TextView view, final int resId, final CharSequence text) {
            if (view != null) {
                // An id of 0 means no resource, and any non-zero id takes precedence over the
                // text.
                if (resId == 0) {
                    view.setText(text);
                } else {
                    view.setText(resId);
                }
            }
        }

        private static void setVisibility(final View view, final boolean visible) {
            setVisibility(view, visible ? SHOW : HIDE);
        }

        private static void setVisibility(final View view, final int visibility) {
            // Null views are skipped, so any part the layout leaves out is simply ignored.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        /*
         * ********************************************************************************
         *
         * OnRetryListener
         *
         * ********************************************************************************
         */
        private static class OnRetryClickListener implements View.OnClickListener {

            /**
             * Written directly by setOnRetryListener; when it is null, a click does nothing.
             */
            OnRetryListener onRetryListener;

            @Override
            public void onClick(final View view) {
                if (onRetryListener != null) {
                    onRetryListener.onRetry(view);
                }
            }
        }

    }

    /*
     * ************************************************************************************
     *
     * Resource cache
     *
     * ************************************************************************************
     */

    private static boolean sResourcesInitialized;

    /**
     * These stay 0 until initializeResources runs and are shared by every instance.
     */
    private static int sRetryViewId;
    private static int sErrorMessageViewId;
    private static int sLoadingProgressViewId;
    private static int sLoadingInformationViewId;
}
