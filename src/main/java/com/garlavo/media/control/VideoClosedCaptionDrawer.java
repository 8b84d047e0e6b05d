/*
 * Shows closed captions as a text view laid over the video. postSample keeps samples in a list
 * sorted by time, and updatePosition moves every sample whose time has come into the shown lines,
 * then rebuilds the text. The view hides itself whenever no text remains. Styles are gathered in
 * the nested configurator and reach the view, its paint and the mode fields only through commit,
 * which the constructor calls once so the defaults apply from the start. The text size is worked
 * out again on every resize and on every commit.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.core.ClosedCaptionRender;

import java.util.LinkedList;
import java.util.List;

/**
 * Draws caption text over the video. Samples are queued with their stream time and shown once
 * the position reaches it: in roll-up mode each one adds a line and the oldest of ROLLUP_LINES
 * scrolls away, otherwise each one replaces the text.
 */
public class VideoClosedCaptionDrawer extends TextView implements ClosedCaptionRender {

    /**
     * The most lines kept at once, checked in both modes, though outside roll-up at most one line
     * is ever held.
     */
    private static final int ROLLUP_LINES = 3;
    /**
     * Size in scaled pixels for every size mode but 2, multiplied by the ratio.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 18f;
    /**
     * In text size mode 2 the text is this part of the drawer's parent height, before the ratio.
     */
    private static final float HEIGHT_TEXT_PART = 1f / 18f;

    /**
     * Used for edge 1: blur radius 2, offset 2 px right and 2 px down.
     */
    public static final ShadowLayer DROP_SHADOW = new ShadowLayer(2f, 2f, 2f, Color.BLACK);
    /**
     * Used for edge 2: zero offset, so the blur surrounds each glyph evenly.
     */
    public static final ShadowLayer OUTLINE_SHADOW = new ShadowLayer(3f, 0f, 0f, Color.BLACK);
    /**
     * Used for edge 3; it differs from RAISED_FILTER only in the sign of the light direction,
     * which flips the relief.
     */
    public static final MaskFilter DEPRESSED_FILTER = new EmbossMaskFilter(new float[]{-1f, -1f, -1f}, 0.4f, 6f, 3.5f);
    public static final MaskFilter RAISED_FILTER = new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.4f, 6f, 3.5f);

    /**
     * Samples not yet shown, kept in ascending time order so updatePosition only ever looks at the
     * head.
     */
    private final List<Sample> mPending = new LinkedList<Sample>();
    /**
     * Lines on screen, oldest first; removeFirst drops the one that scrolls away.
     */
    private final LinkedList<String> mLines = new LinkedList<String>();
    /**
     * Field initializers run before the constructor body, so commit can already be called there.
     */
    private final CCConfigurator mConfigurator = new CCConfigurator();

    /**
     * Copied from the configurator on commit; only the value 2 changes how the size is found.
     */
    private int mTextSizeMode;
    private float mTextRatio = 1f;
    private boolean mRollup;

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        // Applies the configurator's defaults, so the view matches them before any setter is used;
        // this also overrides the text color set above.
        mConfigurator.commit();
    }

    public CCConfigurator getConfigurator() {
        return mConfigurator;
    }

    @Override
    public void postSample(long timeMs, String text) {
        // Insertion from the tail: it steps back past samples later than timeMs, so a sample equal
        // in time goes after the ones already queued, and samples arriving in order cost one
        // comparison. Example: pending times 100 and 300, posting 200 stops at index 1, giving
        // 100, 200, 300.
        int index = mPending.size();
        while (index > 0 && mPending.get(index - 1).time > timeMs)
            index--;
        mPending.add(index, new Sample(timeMs, text));
    }

    @Override
    public void reset() {
        // Drops both pending and shown text; showLines with no lines sets empty text and hides the
        // view.
        mPending.clear();
        mLines.clear();
        showLines();
    }

    /**
     * Shows every sample due at the position, in time order.
     */
    @Override
    public void updatePosition(long positionMs) {
        // Redraws only if something came due, so an update with nothing due leaves the text alone.
        boolean changed = false;
        // A sample counts as due when the position equals its time.
        while (!mPending.isEmpty() && mPending.get(0).time <= positionMs) {
            final String text = mPending.remove(0).text;
            // Outside roll-up each due sample replaces the text, so of several due at once the
            // latest wins.
            if (!mRollup)
                mLines.clear();
            // Null or empty text adds no line; outside roll-up the clear above still runs, so an
            // empty sample erases the caption, while in roll-up it leaves the lines as they are.
            if (text != null && text.length() > 0)
                mLines.add(text);
            // Example in roll-up: lines A, B, C plus D make four, so A is removed, leaving B, C,
            // D.
            while (mLines.size() > ROLLUP_LINES)
                mLines.removeFirst();
            changed = true;
        }
        if (changed)
            showLines();
    }

    private void showLines() {
        // Lines are joined with a newline between them and none before the first.
        final StringBuilder builder = new StringBuilder();
        for (String line : mLines) {
            if (builder.length() > 0)
                builder.append('\n');
            builder.append(line);
        }
        setText(builder);
        // GONE when empty, so a blank caption band takes no layout space over the video.
        setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs again on each resize because in mode 2 the size depends on the parent's height at
        // that moment.
        super.onSizeChanged(w, h, oldw, oldh);
        applyTextSize();
    }

    private void applyTextSize() {
        // The parent is null while the view is detached, and then the fixed size is used.
        final View parent = (View) getParent();
        // Example: parent 720 px high with ratio 1.5 gives 720 / 18 * 1.5 = 60 px. With no parent,
        // or one not yet measured, mode 2 also falls back to the sp size.
        if (mTextSizeMode == 2 && parent != null && parent.getHeight() > 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getHeight() * HEIGHT_TEXT_PART * mTextRatio);
        else
            setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * mTextRatio);
    }

    /**
     * One queued caption and its stream time in milliseconds.
     */
    private static final class Sample {
        final long time;
        final String text;

        Sample(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    /**
     * Collects caption styles; they take effect on commit().
     */
    public final class CCConfigurator {

        /**
         * Staged values; none of them reach the view until commit.
         */
        private Typeface mTypeface;
        private int mTextColor = Color.WHITE;
        /**
         * Default background is black at alpha 160 of 255, a translucent band behind the text.
         */
        private int mBackground = Color.argb(160, 0, 0, 0);
        private int mSizeMode;
        private int mEdge;
        private boolean mRollupMode;
        private float mRatio = 1f;

        public CCConfigurator setTextTypeface(Typeface typeface) {
            mTypeface = typeface;
            return this;
        }

        public CCConfigurator setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public CCConfigurator setBackgroundColor(int color) {
            mBackground = color;
            return this;
        }

        /**
         * 2 sizes the text by the video height; any other mode uses a fixed size. The ratio
         * scales either.
         */
        public CCConfigurator setTextSizeMode(int mode) {
            mSizeMode = mode;
            return this;
        }

        /**
         * 0 none, 1 drop shadow, 2 outline, 3 depressed, 4 raised.
         */
        public CCConfigurator setTextEdge(int edge) {
            mEdge = edge;
            return this;
        }

        public CCConfigurator setRollup(boolean rollup) {
            mRollupMode = rollup;
            return this;
        }

        public CCConfigurator setTextRatio(float ratio) {
            mRatio = ratio;
            return this;
        }

        /**
         * Copies every staged value at once; setter calls made afterwards stay staged until the
         * next commit.
         */
        public void commit() {
            setTypeface(mTypeface);
            // Qualified with the outer instance because a bare call would resolve to the
            // configurator's own setTextColor.
            VideoClosedCaptionDrawer.this.setTextColor(mTextColor);
            VideoClosedCaptionDrawer.this.setBackgroundColor(mBackground);
            // Edges 1 and 2 set a shadow, 3 and 4 a mask filter; each commit resets the other one
            // to none, so switching edges never leaves both, and any other value, 0 included,
            // removes both.
            ShadowLayer.set(VideoClosedCaptionDrawer.this, mEdge == 1 ? DROP_SHADOW : mEdge == 2 ? OUTLINE_SHADOW : null);
            getPaint().setMaskFilter(mEdge == 3 ? DEPRESSED_FILTER : mEdge == 4 ? RAISED_FILTER : null);
            // Changing the mode leaves the lines already shown as they are.
            mRollup = mRollupMode;
            mTextSizeMode = mSizeMode;
            mTextRatio = mRatio;
            // Applies the new size mode and ratio at once instead of waiting for a resize.
            applyTextSize();
        }
    }

    /**
     * A text shadow: radius, offset and color.
     */
    public static final class ShadowLayer {

        final float radius;
        final float dx;
        final float dy;
        final int color;

        public ShadowLayer(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        /**
         * Null removes the shadow.
         */
        public static void set(TextView view, ShadowLayer layer) {
            if (layer == null)
                view.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            else
                view.setShadowLayer(layer.radius, layer.dx, layer.dy, layer.color);
        }
    }
}
