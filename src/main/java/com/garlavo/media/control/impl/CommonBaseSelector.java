/*
 * Turns a view into a click-to-open chooser. A click builds the popup once, has the subclass build
 * the content on the first show, then shows the popup below the view. Showing marks the view
 * checked and reports the start of selecting. The popup's dismissal, by a choice or by
 * dismissPopup, clears the check and reports the end. Subclasses rebuild the content through
 * onPopupContentChanged when their data changes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garlavo.media.control.VideoController;

/**
 * A control that opens a popup to choose from when clicked. It is checked while the popup shows,
 * and tells its selector listener when the choosing starts and ends.
 */
public abstract class CommonBaseSelector extends FrameLayout implements Checkable, VideoController.Selector {

    private PopupWindow mPopup;
    private View mPopupContent;
    private boolean mChecked;
    private OnSelectorChangeListener mOnSelectorChangeListener;

    /**
     * Shared by every show of the one popup, so each dismissal, however caused, undoes what
     * openPopup did.
     */
    private final PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setChecked(false);
            if (mOnSelectorChangeListener != null)
                mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
        }
    };

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup();
            }
        });
    }

    /**
     * Does nothing while the popup already shows, so a second click can't report the start twice;
     * if the subclass gives no content, the view stays unchecked and no start is reported.
     */
    private void openPopup() {
        if (mPopup == null)
            mPopup = createPopup(getContext(), mDismissListener);
        if (!mPopup.isShowing() && showPopup(mPopup)) {
            setChecked(true);
            if (mOnSelectorChangeListener != null)
                mOnSelectorChangeListener.onStartSelecting(this);
        }
    }

    /**
     * The popup the content is shown in, built once.
     */
    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener dismissListener) {
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xE0202020));
        popup.setFocusable(true);
        popup.setOnDismissListener(dismissListener);
        return popup;
    }

    /**
     * The content to choose from; null shows no popup.
     */
    protected abstract View createPopupContent();

    /**
     * Builds the content on the first show, then shows the popup below this control. Returns
     * whether it was shown.
     */
    protected boolean showPopup(PopupWindow popup) {
        // Content is kept after the first build, so later shows reuse it; onPopupContentChanged
        // both stores it and sets it on the popup, which already exists when called from
        // openPopup.
        View content = getPopupContent();
        if (content == null) {
            content = createPopupContent();
            if (content == null)
                return false;
            onPopupContentChanged(content);
        }
        popup.showAsDropDown(this);
        return true;
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    public void onPopupContentChanged(View content) {
        mPopupContent = content;
        if (mPopup != null)
            mPopup.setContentView(content);
    }

    public void dismissPopup() {
        if (mPopup != null && mPopup.isShowing())
            mPopup.dismiss();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change redraws, so the drawable state follows the checked state without
        // extra work.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void onReset() {
        // Closing the popup here also reports the end of selecting through the dismiss listener.
        dismissPopup();
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener listener) {
        mOnSelectorChangeListener = listener;
    }
}
