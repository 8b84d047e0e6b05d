/*
 * Draws a framed progress bar made of a tiled image, a filled part for progress out of max, and
 * marker icons whose positions come from an IMarksAdapter. Progress arrives through onStateChanged
 * from the video controller's seek state. A tap or drag near a marker asks the adapter for popup
 * content and shows it above the bar in a PopupWindow, then reports to PopupListener and the
 * selector listener. The marks are only drawn or hit-tested after setAdapter or
 * notifyDataSetChanged has copied the adapter's count and enabled flag. Subclasses only supply the
 * tile image resource.
 */
package com.garlavo.media.nfl.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlavo.media.control.VideoController;

/**
 * 大事件控制View
 */
public abstract class BigPlayBar_Base extends View implements GestureDetector.OnGestureListener,
        PopupWindow.OnDismissListener, VideoController.SeekStateObserver, VideoController.Selector {
    /**
     * Default progress range, so progress 500 means half the bar until setMax changes it.
     */
    private static final int DEFAULT_MAX = 1000;
    private static final int BAR_BACKGROUND_COLOR = 0xFF666666;
    private static final int BAR_FOREGROUND_COLOR = 0xFF002F67;
    /**
     * Frame padding around the bar in dp, converted to pixels in initialize.
     */
    private static final int BAR_BACKGROUND_MARGIN_DP = 2;
    /**
     * Extra dp above and below the frame in which a touch still counts, converted in initialize.
     */
    private static final int BAR_CLICK_OFFSET = 5;

    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated on each popup.
     */
    private final int[] mLocation = new int[2];
    /**
     * Reused for every popup and passed to the adapter, which may change it before showAtLocation
     * reads its fields.
     */
    private final PopupLocation mPopupLocation = new PopupLocation();
    private GestureDetector mGestureDetector;
    private VideoController.Selector.OnSelectorChangeListener mOnSelectorChangeListener;
    private PopupListener mPopupListener;
    private Drawable mBarBackground;
    private int mBarBackgroundWidth;
    private int mBarBackgroundHeight;
    private int mBarBackgroundMargin;
    private int mBarClickOffset;
    private Paint mPaint;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private IMarksAdapter mMarksAdapter;
    /**
     * Set while showPopupWindow dismisses the old popup itself, so that onDismiss does not report
     * a finished selection while a new popup is about to appear.
     */
    private boolean mBlockDismissListener;
    private int mMax;
    private int mProgress;
    private int mCount;
    /**
     * Cached copy of the adapter's state from notifyDataSetChanged; both drawing and hit-testing
     * of marks depend on it.
     */
    private boolean mEnabled;
    /**
     * Index of the marker whose popup is showing, or -1; it stops a drag from rebuilding the same
     * popup on each scroll event.
     */
    private int mLastIndex;

    public BigPlayBar_Base(Context context) {
        super(context);
        // initialize calls the abstract getBarBackgroundResource from within the base constructor,
        // before subclass fields are set, so implementations must return a constant.
        initialize(context);
    }

    public BigPlayBar_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BigPlayBar_Base(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 子类实现：提供进度条背景图片。
     *
     * @return 背景图片资源ID
     */
    protected abstract int getBarBackgroundResource();

    /**
     * 实现{@link com.garlavo.media.control.VideoController.Selector}的
     * {@link com.garlavo.media.control.VideoController.Selector#onReset()}方法。
     * <p>
     * 对于{@link BigPlayBar}，无需重置操作。
     */
    @Override
    public void onReset() {
    }

    /**
     * 实现{@link com.garlavo.media.control.VideoController.Selector}的
     * {@link com.garlavo.media.control.VideoController.Selector#setOnSelectorChangeListener(com.garlavo.media.control.VideoController.Selector.OnSelectorChangeListener)}方法。
     */
    @Override
    public void setOnSelectorChangeListener(VideoController.Selector.OnSelectorChangeListener listener) {
        mOnSelectorChangeListener = listener;
    }

    /**
     * 实现{@link com.garlavo.media.control.VideoController.SeekStateObserver}的
     * {@link com.garlavo.media.control.VideoController.SeekStateObserver#onStateChanged(com.garlavo.media.control.VideoController.SeekState)}
     * 方法。
     * <p>
     * 使用{@link com.garlavo.media.control.VideoController.SeekState#percent}来设置进度。
     */
    @Override
    public void onStateChanged(VideoController.SeekState state) {
        // state.percent is scaled by the current max: with the default 1000, a percent of 0.25
        // gives progress 250.
        setProgress((int) (state.percent * mMax));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        // Centres the outer frame, whose height is the bar plus a margin above and below,
        // vertically in the view.
        canvas.translate(0f,
                Math.round((height - mBarBackgroundHeight) / 2f - mBarBackgroundMargin));
        // Step 1: 绘制外层背景框。
        mPaint.setColor(BAR_BACKGROUND_COLOR);
        canvas.drawRect(paddingLeft, 0f, width - paddingRight,
                mBarBackgroundHeight + mBarBackgroundMargin * 2, mPaint);
        // From here on, (0,0) is the top-left corner of the bar inside the frame.
        canvas.translate(paddingLeft + mBarBackgroundMargin, mBarBackgroundMargin);
        // Step 2: 绘制进度条（背景 和 前景）。
        final int availableWidth = getAvailableWidth(width, paddingLeft, paddingRight);
        canvas.save();
        canvas.clipRect(0, 0, availableWidth, mBarBackgroundHeight);
        // Tiles repeat from x = 0 until they pass the available width; the clip set above cuts off
        // the part of the last tile that overflows.
        for (int x = 0; x <= availableWidth; x += mBarBackgroundWidth) {
            mBarBackground.setBounds(x, 0, x + mBarBackgroundWidth, mBarBackgroundHeight);
            mBarBackground.draw(canvas);
        }
        if (mProgress > 0) {
            mPaint.setColor(BAR_FOREGROUND_COLOR);
            // Fill width is availableWidth * progress / max: 600 px at progress 250 of 1000 is 150
            // px. A progress above max would exceed the bar, but the clip cuts it off.
            canvas.drawRect(0, 0, ((float) availableWidth * mProgress) / mMax,
                    mBarBackgroundHeight, mPaint);
        }
        canvas.restore();
        // Step 3: 绘制标记点。
        if (mEnabled) {
            Drawable drawable;
            for (int i = 0; i < mCount; i++) {
                drawable = mMarksAdapter.getMark(i);
                if (drawable != null) {
                    // Positions outside 0..availableWidth are skipped, so the adapter can return
                    // -1 to hide a mark.
                    int position = mMarksAdapter.getPosition(i, availableWidth);
                    if (position < 0 || position > availableWidth) {
                        continue;
                    }
                    final int width0 = drawable.getIntrinsicWidth();
                    final int height0 = drawable.getIntrinsicHeight();
                    // Each mark is centred horizontally on its position and vertically in the bar
                    // at its intrinsic size.
                    final int left = position - (width0 / 2);
                    final int top = (mBarBackgroundHeight - height0) / 2;
                    drawable.setBounds(left, top, left + width0, top + height0);
                    drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The popup's screen position was computed from the old geometry, so it is closed rather
        // than left misplaced.
        hidePopupWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isEnabled() ? false : mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // Returning false here makes GestureDetector refuse the gesture, so only presses within
        // the frame band, widened by the click offset, can tap or drag. With height 60, bar 20,
        // margin 4 and offset 10, y0 is 20 - 4 - 10 = 6 and y must be between 6 and 54.
        float y = ev.getY();
        float height = getHeight();
        float barHeight = height - mBarBackgroundHeight;
        float y0 = barHeight / 2f - mBarBackgroundMargin - mBarClickOffset;
        return (y >= y0) && (y <= height - y0);
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        // Both a tap and a drag look for a marker under the finger's x, so dragging moves the
        // popup from marker to marker.
        showPopupWindow((int) ev.getX());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        showPopupWindow((int) e2.getX());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including one started by hidePopupWindow, but not the silent
        // dismiss inside showPopupWindow.
        if (!mBlockDismissListener) {
            if (mPopupListener != null) {
                mPopupListener.onPopupVisibilityChanged(false);
            }
            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(this);
            }
        }
    }

    public void setMax(int max) {
        // max is the divisor in onDraw, so zero or a negative value is rejected here.
        if (max <= 0) {
            throw new IllegalArgumentException("Max must great than 0.");
        }
        if (mMax != max) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // progress is not clamped to 0..max; the repaint is skipped while the view is not shown.
        if (mProgress != progress) {
            mProgress = progress;
            if (isShown()) {
                invalidate();
            }
        }
    }

    public void setPopupListener(PopupListener listener) {
        mPopupListener = listener;
    }

    public void setAdapter(IMarksAdapter adapter) {
        mMarksAdapter = adapter;
        // Any change of adapter re-reads its count and enabled flag, closes a popup and repaints.
        notifyDataSetInvalidated();
    }

    public void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        int count = 0;
        boolean enabled = false;
        if (mMarksAdapter != null) {
            count = mMarksAdapter.getCount();
            // Marks are active only when the adapter exists, reports itself enabled and has at
            // least one mark.
            enabled = mMarksAdapter.isEnabled() && (count > 0);
        }
        mEnabled = enabled;
        mCount = count;
        // Indexes may have changed, so a popup for an old index is closed.
        hidePopupWindow();
        invalidate();
    }

    public void hidePopupWindow() {
        // Clearing the index lets the next tap reopen a popup even for the same marker.
        mLastIndex = -1;
        if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void initialize(Context context) {
        final Resources resources = context.getResources();
        mBarBackground = resources.getDrawable(getBarBackgroundResource());
        mBarBackgroundWidth = mBarBackground.getIntrinsicWidth();
        mBarBackgroundHeight = mBarBackground.getIntrinsicHeight();
        mBarBackgroundMargin = (int) (BAR_BACKGROUND_MARGIN_DP * resources.getDisplayMetrics().density);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMax = DEFAULT_MAX;
        mBarClickOffset = Math.round(BAR_CLICK_OFFSET * resources.getDisplayMetrics().density);
        mBlockDismissListener = false;
        mGestureDetector = new GestureDetector(context, this);
    }

    private int getAvailableWidth(int width, int paddingLeft, int paddingRight) {
        return width - paddingLeft - paddingRight - 4;
    }

    private void showPopupWindow(int x) {
        if (mEnabled) {
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            final int availableWidth = getAvailableWidth(getWidth(), paddingLeft, paddingRight);
            // Hit tolerance in pixels on either side of the touch, chosen by the adapter for the
            // current width.
            final int offset = mMarksAdapter.getOffset(availableWidth);
            // Also includes the frame margin, so that x0 uses the same origin as the positions
            // from getPosition.
            final int x0 = x - paddingLeft - mBarBackgroundMargin; // 坐标相对进度条左侧。
            final int minX = x0 - offset;
            final int maxX = x0 + offset;
            int i = 0;
            int position = -1;
            // The lowest index within tolerance wins, not the nearest one: with x0 100 and offset
            // 10, marks at 92 and 101 both match and index order decides.
            for (; i < mCount; i++) {
                position = mMarksAdapter.getPosition(i, availableWidth);
                if (position < 0 || position > availableWidth) {
                    continue;
                }
                if ((position >= minX) && (position <= maxX)) {
                    break;
                }
            }
            if (i >= mCount) {
                // 找不到相应的标记点。
                hidePopupWindow();
                return;
            }
            // Dragging within the same marker's range leaves the open popup alone.
            if ((i == mLastIndex) && (mPopupWindow != null) && mPopupWindow.isShowing()) {
                return;
            }
            mLastIndex = i;
            if (mPopupWindow != null) {
                // The old popup is closed while mBlockDismissListener is set, so listeners see
                // only the new popup starting.
                mBlockDismissListener = true;
                mPopupWindow.dismiss();
                mBlockDismissListener = false;
            }
            // Step 1: 配置提示框的显示位置。
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            getLocationOnScreen(mLocation);
            mPopupLocation.xGravity = Gravity.LEFT;
            mPopupLocation.yGravity = Gravity.BOTTOM;
            mPopupLocation.screenWidth = dm.widthPixels;
            mPopupLocation.screenHeight = dm.heightPixels;
            mPopupLocation.xPosition = position + paddingLeft + mLocation[0];
            // With BOTTOM gravity this is measured up from the screen's bottom to the top of the
            // bar: screen 1080, view top 900, height 60 and bar 20 give 1080 - 900 - 20 = 160.
            mPopupLocation.yPosition = mPopupLocation.screenHeight - mLocation[1]
                    - (getHeight() - mBarBackgroundHeight) / 2;
            // Step 2: 加载提示内容，如果需要则创建新容器。
            final View view = mMarksAdapter.getPopupContent(mContentView, i, mPopupLocation);
            if (view != null) {
                if (view != mContentView) {
                    mContentView = view;
                    if (mPopupWindow == null) {
                        // The window is created once with focus and a transparent background;
                        // later content changes only swap its view.
                        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        mPopupWindow.setOnDismissListener(this);
                        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } else {
                        mPopupWindow.setContentView(view);
                    }
                }
                mPopupWindow.showAtLocation(this, mPopupLocation.xGravity | mPopupLocation.yGravity,
                        mPopupLocation.xPosition, mPopupLocation.yPosition);
                if (mPopupListener != null) {
                    mPopupListener.onPopupVisibilityChanged(true);
                }
                if (mOnSelectorChangeListener != null) {
                    mOnSelectorChangeListener.onStartSelecting(this);
                }
            }
        } else {
            hidePopupWindow();
        }
    }

    public static final class PopupLocation {
        public int xGravity;
        public int yGravity;
        public int xPosition;
        public int yPosition;
        public int screenWidth;
        public int screenHeight;

        public PopupLocation adjustHorizontally() {
            // Past the screen's middle the position is mirrored to a distance from the right edge
            // and the gravity flipped: width 1000 and x 700 become x 300 with RIGHT.
            if (xPosition * 2 > screenWidth) {
                xPosition = screenWidth - xPosition;
                xGravity = xGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT;
            }
            return this;
        }

        /**
         * Both offsets are truncated to int and subtracted; returns this so calls can be chained
         * with adjustHorizontally.
         */
        public PopupLocation applyOffset(float xOffset, float yOffset) {
            xPosition -= (int) xOffset;
            yPosition -= (int) yOffset;
            return this;
        }
    }

    public interface IMarksAdapter {
        boolean isEnabled();

        int getCount();

        /**
         * Must return a pixel offset from the bar's left edge within 0..availableWidth; any other
         * value hides the mark and excludes it from taps.
         */
        int getPosition(int index, int availableWidth);

        /**
         * 判断Drawable被点击的最大偏差。
         */
        int getOffset(int availableWidth);

        /**
         * A null drawable hides that mark in onDraw, but the mark can still be tapped.
         */
        Drawable getMark(int index);

        View getPopupContent(View contentView, int index, PopupLocation viewLocation);
    }

    public interface IMark {
        int getType();

        int getTime();

        IPlayer[] getPlayers();

        String getDescription();

        interface IPlayer {
            String getName();

            String getImagePath();
        }
    }

    public interface PopupListener {
        /**
         * Called with true after each popup is shown and with false when it is dismissed other
         * than by a replacement popup.
         */
        void onPopupVisibilityChanged(boolean visible);
    }
}
