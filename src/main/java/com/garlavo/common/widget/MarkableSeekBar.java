/*
 * A SeekBar that draws marker drawables supplied by an adapter along its track. While the user
 * drags, it snaps progress to a mark near the thumb and shows a PopupWindow anchored at that mark,
 * with content also supplied by the adapter. It registers itself with the superclass as its own
 * change listener, keeps the caller's listener in a separate field, and forwards events after any
 * snapping, dropping repeat progress values through mLastProgress. setAdapter and
 * notifyDataSetChanged cache the enabled flag and the mark count that drawing and snapping read.
 * Left and right D-pad keys are reported as tracking start and stop, but they never snap or show
 * the popup.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class MarkableSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public MarkableSeekBar(final Context context) {
        super(context);
        initMarkableSeekBar();
    }

    public MarkableSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initMarkableSeekBar();
    }

    public MarkableSeekBar(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        initMarkableSeekBar();
    }

    private void initMarkableSeekBar() {
        // Seeds the repeat filter with the starting progress, so the caller hears about a change
        // only once the value moves.
        mLastProgress = getProgress();
        // Registers with the superclass directly, because the overridden setter only stores the
        // caller's listener; this registration is how the class intercepts every event.
        super.setOnSeekBarChangeListener(this);
    }

    /*
     * ************************************************************************************
     *
     * Drawing
     *
     * ************************************************************************************
     */

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // mEnabled is true only with a non-null adapter that is enabled and has at least one mark,
        // so the adapter is safe to use here.
        if (mEnabled) {
            IMarksAdapter adapter = mMarksAdapter;

            final int h = getHeight();
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            final int availableWidth = getAvailableWidth();
            final int availableHeight = h - paddingTop - paddingBottom;

            final int count = mCount;

            canvas.save();
            // Shifts the origin to the padded area, so adapter positions are measured from the
            // left padding edge.
            canvas.translate(getPaddingLeft(), paddingTop);

            for (int index = 0; index < count; index++) {
                final Drawable mark = adapter.getMark(index);
                if (mark == null) {
                    continue;
                }

                final int position = adapter.getPosition(index, availableWidth);
                // Marks placed outside the track's pixel range are not drawn.
                if (position < 0 || position > availableWidth) {
                    continue;
                }

                final int markWidth = mark.getIntrinsicWidth();
                final int markHeight = mark.getIntrinsicHeight();
                // Centres the mark on its position, both horizontally and vertically. For example,
                // a 12×10 mark at position 100 in a 40-pixel height gets left 94 and top 15.
                final int left = position - markWidth / 2;
                final int top = (availableHeight - markHeight) / 2;
                mark.setBounds(left, top, left + markWidth, top + markHeight);
                mark.draw(canvas);
            }

            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The popup's screen position came from the old geometry, so it is dismissed.
        hidePopupWindow();
    }

    /*
     * ************************************************************************************
     *
     * Key events
     *
     * ************************************************************************************
     */

    @Override
    public synchronized boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Set only for left or right D-pad keys on an enabled bar; any other key clears the flag.
        mProcessingKeyEvent = isEnabled() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent
                .KEYCODE_DPAD_RIGHT);

        if (mProcessingKeyEvent && mOnSeekBarChangeListener != null) {
            // Calls the caller's listener directly instead of this.onStartTrackingTouch, so
            // key-driven changes neither snap nor show a popup.
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean processingKeyEvent = mProcessingKeyEvent;

        // Any key up clears the flag, but a stop event is reported only if the matching key down
        // started tracking.
        mProcessingKeyEvent = false;

        if (processingKeyEvent && mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Snaps only for changes the user made by touch; key changes and changes made in code pass
        // through unchanged.
        final int newProgress = mProcessingKeyEvent || !fromUser ? progress : showPopupWindow(progress, getMax());

        notifyProgressChanged(seekBar, newProgress, fromUser);

        if (newProgress != progress) {
            // setProgress calls onProgressChanged again with fromUser false, so the snapped value
            // is not snapped a second time. notifyProgressChanged then drops the call, because
            // mLastProgress already holds that value.
            setProgress(newProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        final int progress = getProgress();
        // Snaps at the moment of touch, so touching near a mark jumps straight to it.
        final int newProgress = showPopupWindow(progress, getMax());

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }

        if (newProgress != progress) {
            // The caller's listener sees the start of tracking before the snapped change.
            notifyProgressChanged(seekBar, newProgress, true);
            setProgress(newProgress);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        hidePopupWindow();

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Only stores the listener and does not register it with the superclass; events reach it
        // through this class.
        mOnSeekBarChangeListener = listener;
    }

    /*
     * ************************************************************************************
     *
     * Thumb
     *
     * ************************************************************************************
     */

    @Override
    public void setThumb(final Drawable thumb) {
        // Keeps its own reference, which getThumb returns and the width calculation uses.
        mHackThumb = thumb;

        super.setThumb(thumb);
    }

    public void clearThumb() {
        // Zeroes the offset first, so no offset remains for a thumb that no longer exists.
        setThumbOffset(0);
        setThumb(null);
    }

    @Override
    public Drawable getThumb() {
        return mHackThumb;
    }

    public void resetThumbOffset() {
        final Drawable thumb = mHackThumb;
        // Sets the offset to half the thumb width, for example 16 for a 32-pixel thumb, or 0 when
        // there is no thumb.
        setThumbOffset(thumb != null ? thumb.getIntrinsicWidth() / 2 : 0);
    }

    /*
     * ************************************************************************************
     *
     * Adapter related
     *
     * ************************************************************************************
     */

    public synchronized void setAdapter(IMarksAdapter adapter) {
        mMarksAdapter = adapter;

        notifyDataSetInvalidated();
    }

    public synchronized void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }

    public synchronized void notifyDataSetChanged() {
        boolean enabled = false;
        int count = 0;

        if (mMarksAdapter != null) {
            count = mMarksAdapter.getCount();
            // An enabled adapter with no marks still counts as disabled.
            enabled = mMarksAdapter.isEnabled() && count > 0;
        }

        mEnabled = enabled;
        mCount = count;

        // A popup that is showing may point at an index that no longer exists, so it is dismissed
        // and the bar redrawn.
        hidePopupWindow();
        invalidate();
    }

    /*
     * ************************************************************************************
     *
     * Internals
     *
     * ************************************************************************************
     */

    private int getAvailableWidth() {
        // The pixel span the progress maps onto. For example, width 300, offset 8, padding 16 on
        // each side and a 32-pixel thumb give 300 + 16 − 32 − 32 = 252.
        int width = getWidth() + getThumbOffset() * 2 - getPaddingLeft() - getPaddingRight();

        Drawable thumb = mHackThumb;
        return thumb != null ? width - thumb.getIntrinsicWidth() : width;
    }

    private synchronized int showPopupWindow(final int progress, final int max) {
        if (!mEnabled) {
            hidePopupWindow();
            return progress;
        }

        final IMarksAdapter adapter = mMarksAdapter;
        final int availableWidth = getAvailableWidth();
        // Converts progress to pixels: progress 50 of max 100 across 252 pixels gives 126.
        final int pixels = max > 0 ? progress * availableWidth / max : 0;
        // The snap window extends this many pixels on each side; with an offset of 10 and 126
        // pixels, the window is 116 to 136.
        final int offset = adapter.getOffset(availableWidth);
        final int rangeStart = pixels - offset;
        final int rangeEnd = pixels + offset;
        final int count = mCount;

        int newPixels = progress;
        int newIndex = -1;
        int markPosition = -1;

        // The first mark in index order that falls inside the window wins, even if a later mark is
        // nearer.
        for (int i = 0; i < count; ++i) {
            final int mPos = adapter.getPosition(i, availableWidth);
            if (mPos < 0 || mPos > availableWidth) {
                continue;
            }

            if (mPos < rangeStart || mPos > rangeEnd) {
                continue;
            }

            // Converts the mark's pixel position back to progress with integer division: 130 × 100
            // / 252 gives 51.
            newPixels = mPos * max / availableWidth;
            newIndex = i;
            markPosition = mPos;
            break;
        }

        if (newIndex < 0) {
            hidePopupWindow();
            // With no mark in range, the progress comes back unchanged and the popup is hidden.
            return newPixels;
        }

        // The same mark is already showing its popup, so it is neither rebuilt nor moved.
        if (newIndex == mLastIndex && mPopupWindow != null && mPopupWindow.isShowing()) {
            return newPixels;
        }

        mLastIndex = newIndex;

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        final PopupLocation location;
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        getLocationOnScreen(this.location);

        location = popupLocation;
        location.screenWidth = metrics.widthPixels;
        location.screenHeight = metrics.heightPixels;
        // Horizontal screen coordinate of the mark, adding the view's screen x and left padding to
        // the mark's position on the track.
        location.xPosition = markPosition + this.location[0] + getPaddingLeft();
        // With BOTTOM gravity, y is the distance from the bottom of the screen to the view's top
        // edge: a 1920-pixel screen and a view top of 800 give 1120.
        location.yPosition = location.screenHeight - this.location[1];
        location.xGravity = Gravity.LEFT;
        location.yGravity = Gravity.BOTTOM;

        location.targetHeight = getHeight();
        location.targetPaddingTop = getPaddingTop();
        location.targetPaddingBottom = getPaddingBottom();

        // The adapter receives the content view it returned last time, so it can reuse it. It may
        // also adjust the location before the popup is shown; returning null shows no popup.
        final View contentView = adapter.getPopupContent(mContentView, newIndex, location);
        if (contentView != null) {
            if (contentView != mContentView) {
                mContentView = contentView;
                // The popup window is created lazily with wrap-content size, and later content
                // views replace its content instead of creating a new window.
                if (mPopupWindow == null) {
                    mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    mPopupWindow.setContentView(contentView);
                }
            }

            mPopupWindow.showAtLocation(this, location.xGravity | location.yGravity, location.xPosition, location
                    .yPosition);
        }

        return newPixels;
    }

    private void hidePopupWindow() {
        // Resets the last index, so snapping to the same mark later shows the popup again.
        mLastIndex = -1;

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void notifyProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // Only a value different from the last one reported reaches the caller's listener.
        if (mLastProgress != progress) {
            mLastProgress = progress;

            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }
    }

    /*
     * ************************************************************************************
     *
     * Classes and types
     *
     * ************************************************************************************
     */

    public static interface IMarksAdapter {

        public boolean isEnabled();

        public int getCount();

        public Drawable getMark(int index);

        /**
         * Given the available width, returns the snap half-width in pixels.
         */
        public int getOffset(int pixels);

        /**
         * Returns the mark's x position within the given available width; values outside 0 to that
         * width are ignored.
         */
        public int getPosition(int index, int pixels);

        /**
         * Receives the previously returned content view, or null, and the reusable location;
         * returning null shows no popup.
         */
        public View getPopupContent(View view, int index, PopupLocation location);
    }

    /**
     * Each bar owns one instance, and the private constructor keeps creation within this class.
     * Its values are overwritten every time a popup is shown.
     */
    public static final class PopupLocation {

        private int screenWidth;
        private int screenHeight;

        private int targetHeight;
        private int targetPaddingTop;
        private int targetPaddingBottom;

        private int xPosition;
        private int yPosition;
        private int xGravity;
        private int yGravity;

        private PopupLocation() {
            // do nothing
        }

        public int getHorizontalGravity() {
            return xGravity;
        }

        public int getVerticalGravity() {
            return yGravity;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getTargetHeight() {
            return targetHeight;
        }

        public int getTargetPaddingTop() {
            return targetPaddingTop;
        }

        public int getTargetPaddingBottom() {
            return targetPaddingBottom;
        }

        public PopupLocation adjustHorizontally() {
            // For a mark past the screen centre, x is measured from the right edge instead. For
            // example, x 800 on a 1080-pixel screen becomes 280 with the horizontal gravity
            // flipped.
            if (xPosition * 2 > screenWidth) {
                xPosition = screenWidth - xPosition;
                xGravity = xGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT;
            }

            return this;
        }

        public PopupLocation adjustVertically() {
            // Converts the bottom-anchored y into the distance from the top of the screen to the
            // view's bottom edge: 1920 − 1120 + 100 = 900. Because 900 < 1120, gravity flips and
            // the popup is placed below the view.
            int newPos = screenHeight - yPosition + targetHeight;
            if (newPos < yPosition) {
                yPosition = newPos;
                yGravity = yGravity == Gravity.TOP ? Gravity.BOTTOM : Gravity.TOP;
            }

            return this;
        }

        public PopupLocation applyOffset(final float offsetX, final float offsetY) {
            // Subtracts the offsets truncated to int; which direction this moves the popup depends
            // on the current gravity.
            xPosition -= (int) offsetX;
            yPosition -= (int) offsetY;

            return this;
        }
    }

    /**
     * True between a key down and key up of a left or right D-pad key, which turns off snapping in
     * onProgressChanged.
     */
    private boolean mProcessingKeyEvent;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    private boolean mEnabled;
    private int mCount;
    private IMarksAdapter mMarksAdapter;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * The index whose popup was last shown; -1 means none.
     */
    private int mLastIndex;
    private int mLastProgress;
    private Drawable mHackThumb;

    /**
     * A reused buffer for getLocationOnScreen, so showing a popup allocates no array.
     */
    private final int[] location = new int[2];
    private final PopupLocation popupLocation = new PopupLocation();

}
