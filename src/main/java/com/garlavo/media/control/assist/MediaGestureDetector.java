/*
 * Turns the raw touch stream of a media view into taps, double taps, two-finger pinches and
 * single-axis drags, and reports them through OnMediaGestureListener. Each event given to
 * onTouchEvent first refreshes the cached view size. It then goes to handleTouchEvent, which
 * tracks pinches and ends drags on up or cancel, and reaches the platform GestureDetector only
 * when no pinch callback consumed it. mState is shared by both paths, so a pinch and a drag
 * exclude each other. testDebug runs a separate hold timer in the view's top-right corner that
 * fires onDebug, and ScrollHelper maps drag progress to a 0..1 value.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MediaGestureDetector {

    /**
     * Width in dp of the edge strip where a touch-down cannot start a drag; the constructor
     * converts it to pixels with the screen density.
     */
    public static final float DEFAULT_SCROLL_BORDER = 20.0f;

    /**
     * Side in dp of the top-right square where a held touch eventually fires onDebug.
     */
    public static final float DEFAULT_MIN_DEBUG_DISTANCE_DP = 80.0f;

    /**
     * Minimum change in finger spacing, in dp, before onPinch is called; setMinPinchDistancePX
     * turns it into squared pixel units.
     */
    public static final float DEFAULT_MIN_PINCH_DISTANCE_DP = 150.0f;

    private static final int STATE_IDEL = 0;

    private static final int STATE_PINCHING = 1;

    private static final int STATE_SCROLLING_HORIZONTALLY = 2;

    private static final int STATE_SCROLLING_VERTICALLY = 3;

    private static final int MSG_DEBUG = 1;

    /**
     * Milliseconds a touch must stay inside the debug square before onDebug is delivered.
     */
    private static final long DEBUG_TIMEOUT = 5000;

    private final float mDensity;

    private float mMinDebugDistance;

    /**
     * Holds the squared length of a (d, d) vector, i.e. 2·d², in the same squared-pixel units that
     * computePinchDistance returns. For example, 150dp at density 2 is 300px, stored as 180000.
     */
    private float mMinPinchDistance;

    private boolean mPinchSupported = true;

    boolean mDoubleClickSupported = true;

    boolean mScrollHorizontallySupported = true;

    boolean mScrollVerticallySupported = true;

    /**
     * Border in pixels, compared directly with MotionEvent coordinates in onDown.
     */
    float mScrollBorder;

    /**
     * Squared spacing of the first two pointers at the moment the pinch started.
     */
    private float mStartPinchDistance;

    private final GestureDetector mGestureDetector;

    OnMediaGestureListener mListener;

    /**
     * Refreshed from the view on every event. With a null view both sizes are 0, so onDown's
     * allowed area is empty for any non-negative border and no drag can start.
     */
    int mHeight;

    int mWidth;

    /**
     * Shared by the pinch logic and the scroll listener; only one of pinching, horizontal or
     * vertical dragging can be active at a time.
     */
    int mState = STATE_IDEL;

    /**
     * True only when the current gesture went down inside the border-inset area; cleared on up or
     * cancel.
     */
    boolean mScrollDown;

    /**
     * Last total offset along the locked axis, handed to the finish callbacks when the finger
     * lifts.
     */
    int mScrollOffset;

    /**
     * Set once a down lands in the debug square; it gates the timer cancellation in testDebug.
     */
    boolean mTestingDebug;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds this object, so onDebug runs
     * on that thread; only MSG_DEBUG is claimed as handled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DEBUG:
                if (mListener != null) {
                    mListener.onDebug();
                }
                return true;
            }
            return false;
        }

    });

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Coordinate on the locked axis of the gesture's first down (e1), used as the origin for
        // total offsets.
        private float mStartScrollPosition;

        @Override
        public boolean onDown(MotionEvent e) {
            final float border = mScrollBorder;
            final float endX = mWidth - border;
            final float endY = mHeight - border;
            final float x = e.getX();
            final float y = e.getY();
            mScrollDown = x >= border && x < endX && y >= border && y < endY;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // With double tap off, a click is reported right away. With it on, the click waits for
            // onSingleTapConfirmed so that a double tap does not also click. The two conditions
            // are complementary, so a single tap gives at most one onClick.
            return !mDoubleClickSupported && mListener != null && mListener.onClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return mDoubleClickSupported && mListener != null && mListener.onClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean consumed = false;
            if (mScrollDown) {
                if (mState == STATE_IDEL) {
                    // Ties go to horizontal. If the chosen axis is disabled, mState stays idle and
                    // the next scroll event tries again, possibly locking the other axis.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        if (mScrollHorizontallySupported) {
                            mState = STATE_SCROLLING_HORIZONTALLY;
                            mStartScrollPosition = e1.getX();
                        }
                    } else {
                        if (mScrollVerticallySupported) {
                            mState = STATE_SCROLLING_VERTICALLY;
                            mStartScrollPosition = e1.getY();
                        }
                    }
                }
                switch (mState) {
                case STATE_SCROLLING_HORIZONTALLY:
                    consumed = true;
                    // The total is measured from the first down, not from where the axis locked,
                    // so movement made before locking is included.
                    final int deltaX = computeScrollOffset(e2.getX());
                    if (mListener != null) {
                        // GestureDetector's distance is previous position minus current, so the
                        // negation gives movement in screen direction. A finger moving 12px right
                        // yields distanceX -12 and a delta of +12.
                        mListener.onScrollHorizontally((int) -distanceX, deltaX);
                    }
                    break;
                case STATE_SCROLLING_VERTICALLY:
                    consumed = true;
                    final int deltaY = computeScrollOffset(e2.getY());
                    if (mListener != null) {
                        mListener.onScrollVertically((int) -distanceY, deltaY);
                    }
                    break;
                }
            }
            return consumed;
        }

        private int computeScrollOffset(float position) {
            // Also saved in mScrollOffset for the finish callback; the cast truncates toward zero,
            // so 7.9 becomes 7 and -7.9 becomes -7.
            return mScrollOffset = (int) (position - mStartScrollPosition);
        }

    };

    public MediaGestureDetector(Context context) {
        this(context, null);
    }

    public MediaGestureDetector(Context context, OnMediaGestureListener listener) {
        // The density must be set before the three setters below, because each of them multiplies
        // by it.
        this.mDensity = context.getResources().getDisplayMetrics().density;
        this.mGestureDetector = new GestureDetector(context, mOnGestureListener);
        // Long press is turned off, so a finger held still before moving still produces scroll
        // callbacks.
        this.mGestureDetector.setIsLongpressEnabled(false);
        setOnGestureListener(listener);
        setScrollBorderDP(DEFAULT_SCROLL_BORDER);
        setMinDebugDistanceDP(DEFAULT_MIN_DEBUG_DISTANCE_DP);
        setMinPinchDistanceDP(DEFAULT_MIN_PINCH_DISTANCE_DP);
    }

    public void setOnGestureListener(OnMediaGestureListener listener) {
        mListener = listener;
    }

    public void setScrollBorderDP(float borderDP) {
        setScrollBorderPX(mDensity * borderDP);
    }

    public void setScrollBorderPX(float border) {
        mScrollBorder = border;
    }

    public void setMinDebugDistanceDP(float distanceDP) {
        setMinDebugDistancePX(mDensity * distanceDP);
    }

    public void setMinDebugDistancePX(float distance) {
        mMinDebugDistance = distance;
    }

    public void setMinPinchDistanceDP(float distanceDP) {
        setMinPinchDistancePX(mDensity * distanceDP);
    }

    public void setMinPinchDistancePX(float distance) {
        // A zero or negative distance stores 0, so any nonzero change in spacing counts as a
        // pinch.
        mMinPinchDistance = distance > 0 ? computePinchDistance(distance, distance) : 0;
    }

    public void setPinchSupported(boolean pinchSupported) {
        mPinchSupported = pinchSupported;
    }

    public void setDoubleClickSupported(boolean doubleClickSupported) {
        mDoubleClickSupported = doubleClickSupported;
    }

    public void setScrollHorizontallySupported(boolean scrollHorizontallySupported) {
        mScrollHorizontallySupported = scrollHorizontallySupported;
    }

    public void setScrollVerticallySupported(boolean scrollVerticallySupported) {
        mScrollVerticallySupported = scrollVerticallySupported;
    }

    /**
     * Fed separately from onTouchEvent. Each down inside the debug square restarts the 5 s timer,
     * and lifting, cancelling or sliding out of the square removes it. onDebug therefore fires
     * only after an unbroken 5 s hold within the square.
     */
    public void testDebug(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (checkTestingDebug(view, event)) {
                mTestingDebug = true;
                mHandler.removeMessages(MSG_DEBUG);
                mHandler.sendEmptyMessageDelayed(MSG_DEBUG, DEBUG_TIMEOUT);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mTestingDebug) {
                mHandler.removeMessages(MSG_DEBUG);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTestingDebug && !checkTestingDebug(view, event)) {
                mHandler.removeMessages(MSG_DEBUG);
            }
            break;
        }
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        updateSize(view);
        // handleTouchEvent returns true only when onPinch consumed the move; that move is then
        // kept from the GestureDetector.
        if (!handleTouchEvent(event))
            mGestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of the touch stream.
        return true;
    }

    public boolean onContainerTouchEvent(View view, MotionEvent event) {
        updateSize(view);
        if (!handleTouchEvent(event))
            mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void updateSize(View view) {
        if (view == null) {
            mHeight = mWidth = 0;
        } else {
            mWidth = view.getWidth();
            mHeight = view.getHeight();
        }
    }

    private boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger starts a pinch only from idle, so an active drag is not turned into
            // a pinch.
            if (mState == STATE_IDEL && mPinchSupported) {
                mStartPinchDistance = computePinchDistance(event);
                mState = STATE_PINCHING;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState == STATE_PINCHING) {
                final float distance = computePinchDistance(event);
                // A negative value is the sentinel for fewer than two pointers.
                if (distance >= 0) {
                    final float deltaDistance = distance - mStartPinchDistance;
                    // The squared-unit difference is compared with the threshold, and onPinch
                    // repeats on every further move past it because the start spacing is never
                    // reset. For example, a start of 40000 and a current 10000 give -30000, so
                    // onPinch(true) fires once the threshold is below 30000.
                    if (Math.abs(deltaDistance) > mMinPinchDistance && mListener != null) {
                        return mListener.onPinch(deltaDistance < 0);
                    }
                } else if (mState == STATE_PINCHING) {
                    // Fewer than two pointers during a pinch drops back to idle, which is value 0.
                    mState = 0;
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The pointer count still includes the finger being lifted, so <= 2 means at most one
            // finger remains. When three fingers are down and one lifts, the count is 3 and
            // pinching continues.
            if (mState == STATE_PINCHING && event.getPointerCount() <= 2) {
                mState = STATE_IDEL;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Re-arms the scroll gate for the next gesture; the finish callback receives the
            // offset last computed for the drag.
            mScrollDown = false;
            if (mListener != null) {
                switch (mState) {
                case STATE_SCROLLING_HORIZONTALLY:
                    mListener.onFinishScrollHorizontally(mScrollOffset);
                    break;
                case STATE_SCROLLING_VERTICALLY:
                    mListener.onFinishScrollVertically(mScrollOffset);
                    break;
                }
            }
            mState = STATE_IDEL;
            break;
        }
        return false;
    }

    /**
     * Squared distance between pointers 0 and 1, with no square root; it returns -1 when only one
     * pointer is down.
     */
    private static final float computePinchDistance(MotionEvent event) {
        return event.getPointerCount() < 2 ? -1 : computePinchDistance(event.getX(0)
                - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static final float computePinchDistance(final float xBase, final float yBase) {
        return xBase * xBase + yBase * yBase;
    }

    /**
     * Hit test for a square of side mMinDebugDistance in the view's top-right corner. For example,
     * width 1080 and side 160 accept x in [920, 1080) and y in [0, 160).
     */
    private boolean checkTestingDebug(View view, MotionEvent event) {
        float x = event.getX() - view.getWidth() + mMinDebugDistance;
        float y = event.getY();
        return x >= 0 && x < mMinDebugDistance && y >= 0 && y < mMinDebugDistance;
    }

    /**
     * Tracks a value in [0, 1] driven by a drag: scroll records a baseline value and offset, and
     * getScrollPercent adds how far the offset has moved since then.
     */
    public static final class ScrollHelper {

        private float mStartTotalOffset;

        private float mStartValue;

        private float mCurrentTotalOffset;

        private boolean mStarted;

        public void scroll(int deltaOffset, float startScrollValue, float currentTotalOffset) {
            mCurrentTotalOffset = currentTotalOffset;
            // (Re)start when not started yet or when scrolling past either end
            if (!mStarted
                    || (deltaOffset < 0 && startScrollValue <= 0)
                    || (deltaOffset > 0 && startScrollValue >= 1)) {
                mStarted = true;
                mStartValue = startScrollValue;
                mStartTotalOffset = currentTotalOffset;
            }
        }

        public float getScrollPercent() {
            // For example, a start value of 0.4, a baseline offset of 0.1 and a current offset of
            // 0.3 give 0.6.
            return fix(mStartValue + mCurrentTotalOffset - mStartTotalOffset);
        }

        public boolean isStarted() {
            return mStarted;
        }

        /**
         * The next scroll call then records a new baseline.
         */
        public void reset() {
            mStarted = false;
        }

        /**
         * Snaps values within 0.001 of either end to that end and clamps anything outside [0, 1].
         */
        private static final float fix(float percent) {
            if (percent < 0.001f)
                percent = 0;
            else if (percent > 0.999f)
                percent = 1;
            return percent;
        }

    }

    /**
     * Offsets are in pixels along the locked axis. totalOffset is measured from the gesture's
     * first down, and toPinchOut is true when the fingers moved closer together.
     */
    public interface OnMediaGestureListener {

        void onScrollHorizontally(int deltaOffset, int totalOffset);

        void onScrollVertically(int deltaOffset, int totalOffset);

        void onFinishScrollHorizontally(int totalOffset);

        void onFinishScrollVertically(int totalOffset);

        boolean onClick();

        boolean onDoubleClick();

        boolean onPinch(boolean toPinchOut);

        void onDebug();

    }

}
