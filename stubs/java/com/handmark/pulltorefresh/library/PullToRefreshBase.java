// Stand-in for the pull-to-refresh library's PullToRefreshBase (the library is not served by
// Maven Central): a view that holds a scrolling view and refreshes when the user pulls it past
// its start (or past its end) by the height of the loading row and lets go. The listener is told
// which way it was pulled; onRefreshComplete collapses the row again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pulls show by growing the loading row's height and end by collapsing it at once, where the
 * library scrolls the whole view and animates the row back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which ends of the view may be pulled.
     */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY; with only these three, a
         * pull can't be switched off here.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsPullFromEnd() {
            return this != PULL_FROM_START;
        }
    }

    /**
     * The stand-in has one look, so the style is accepted and not used.
     */
    public enum AnimationStyle {
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The pulled distance counts half, so the row follows the finger more slowly.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mRefreshHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;

    private float mDownY;
    // The end being pulled, or null while no pull is going on.
    private Mode mPulling;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 64 dp is the refresh threshold here, where the library uses the size of the
        // loading row being pulled.
        mRefreshHeight = (int) (64 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, null);
        addRefreshableView(mRefreshableView, mHeaderLayout, mFooterLayout);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        setMode(mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    /**
     * Makes the view that scrolls its content, the one that getRefreshableView returns.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Puts the scrolling view into this one, with the loading rows at its two ends.
     */
    protected abstract void addRefreshableView(T refreshableView, LoadingLayout header, LoadingLayout footer);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Both rows reset even when nothing is refreshing; the library's onRefreshComplete acts only
     * while a refresh is going on.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && mPulling == null) {
                    float dy = event.getY() - mDownY;
                    if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mPulling = Mode.PULL_FROM_START;
                    } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mPulling = Mode.PULL_FROM_END;
                    }
                }
                break;
            default:
                break;
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPulling == null) {
            return false;
        }
        boolean fromStart = mPulling == Mode.PULL_FROM_START;
        LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
        int pulled = (int) (Math.max(0, fromStart ? event.getY() - mDownY : mDownY - event.getY()) / FRICTION);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                layout.setPulled(pulled, pulled >= mRefreshHeight);
                break;
            case MotionEvent.ACTION_UP:
                mPulling = null;
                if (pulled >= mRefreshHeight) {
                    mRefreshing = true;
                    layout.refreshing(mRefreshHeight);
                    if (mOnRefreshListener != null) {
                        if (fromStart) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    layout.reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = null;
                layout.reset();
                break;
            default:
                break;
        }
        return true;
    }
}
