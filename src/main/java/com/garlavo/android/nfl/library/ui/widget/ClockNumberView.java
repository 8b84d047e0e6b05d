/*
 * A single flip-clock digit built from four stacked image views. The top and bottom halves show
 * the current digit, while an overlay on the top and a background under the bottom carry the old
 * digit during a flip. setNumber either swaps the images at once or posts a two-stage 3D flip: the
 * old top half rotates from 0 to -90 degrees, then the new bottom half rotates from 90 to 0. The
 * countdown timers split the remaining time into days, hours, minutes and seconds and push each
 * value's digits into pairs of these views. The mAnimationStarted flag is shared by setNumber and
 * the animation listeners, so only one flip runs at a time.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.common.component.AbstractAnimationListener;

public class ClockNumberView extends RelativeLayout {

    /**
     * Indexed directly by digit, so the 0 to 9 check in setNumber keeps every lookup in bounds;
     * both tables must list digits in the same order.
     */
    private static final int[] NUMBER_RES_TOP = {
            R.drawable.nl_comp_clock_number_0_top,
            R.drawable.nl_comp_clock_number_1_top,
            R.drawable.nl_comp_clock_number_2_top,
            R.drawable.nl_comp_clock_number_3_top,
            R.drawable.nl_comp_clock_number_4_top,
            R.drawable.nl_comp_clock_number_5_top,
            R.drawable.nl_comp_clock_number_6_top,
            R.drawable.nl_comp_clock_number_7_top,
            R.drawable.nl_comp_clock_number_8_top,
            R.drawable.nl_comp_clock_number_9_top
    };

    private static final int[] NUMBER_RES_BOTTOM = {
            R.drawable.nl_comp_clock_number_0_bottom,
            R.drawable.nl_comp_clock_number_1_bottom,
            R.drawable.nl_comp_clock_number_2_bottom,
            R.drawable.nl_comp_clock_number_3_bottom,
            R.drawable.nl_comp_clock_number_4_bottom,
            R.drawable.nl_comp_clock_number_5_bottom,
            R.drawable.nl_comp_clock_number_6_bottom,
            R.drawable.nl_comp_clock_number_7_bottom,
            R.drawable.nl_comp_clock_number_8_bottom,
            R.drawable.nl_comp_clock_number_9_bottom
    };

    /**
     * Milliseconds for each of the two flip stages, so a full flip takes 500 ms.
     */
    private static final long DURATION = 250l;

    /**
     * Looked up by id on the first digit change rather than in the constructor; the ids
     * number_top, number_bottom, overlay_top and background_bottom must exist among this layout's
     * children.
     */
    private ImageView mNumber_Top;
    ImageView mNumber_Bottom;
    ImageView mOverlay_Top;
    ImageView mBackground_Bottom;

    /**
     * Built in initialize from measured sizes, so both stay null until the first flip runs.
     */
    private ClockAnimation mAnimation_Top;
    ClockAnimation mAnimation_Bottom;

    /**
     * Set by the first onLayout; until then setNumber never animates because the child sizes are
     * not known.
     */
    private boolean mLayouted = false;
    /**
     * True once initialize has built both animations; they are never rebuilt, so later size
     * changes keep the pivots from the first flip.
     */
    boolean mInitialized = false;
    /**
     * True from the moment a flip is posted until the bottom stage ends; any setNumber in between
     * takes the immediate path and cancels the flip.
     */
    boolean mAnimationStarted = false;

    /**
     * -1 means no digit is shown yet, which makes the first valid setNumber draw without
     * animating.
     */
    private int mCurrNumber = -1;

    public ClockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(final int number) {
        if (number < 0 || number > 9) {
            throw new IllegalArgumentException("Number must be 0 to 9.");
        }

        // Repeating the current digit does nothing, so a timer can call this on every tick without
        // restarting flips.
        if (mCurrNumber != number) {
            if (mNumber_Top == null) {
                mNumber_Top = (ImageView) findViewById(R.id.number_top);
            }
            if (mNumber_Bottom == null) {
                mNumber_Bottom = (ImageView) findViewById(R.id.number_bottom);
            }
            if (mOverlay_Top == null) {
                mOverlay_Top = (ImageView) findViewById(R.id.overlay_top);
            }
            if (mBackground_Bottom == null) {
                mBackground_Bottom = (ImageView) findViewById(R.id.background_bottom);
            }

            // Animates only when a digit is already shown, layout has happened, and no flip is
            // running. E.g. after layout, showing 5 and then calling setNumber(4) flips 5 to 4,
            // but the very first call or a call during a flip draws at once.
            if (mCurrNumber >= 0 && mLayouted && !mAnimationStarted) {
                mAnimationStarted = true;
                // The old digit is saved before mCurrNumber is updated, so the posted runnable can
                // still draw it on the overlay and the background.
                final int currWeek = mCurrNumber;
                mCurrNumber = number;
                // Runs on a later pass of the UI message queue, where initialize reads the
                // children's measured sizes before the first flip.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mInitialized) {
                            initialize();
                        }
                        showAnimation(currWeek, number);
                    }
                });
            } else {
                mCurrNumber = number;

                // A running flip is cut off: both animated views are cleared and the flag reset,
                // so the next change can animate again.
                if (mAnimationStarted) {
                    mOverlay_Top.clearAnimation();
                    mNumber_Bottom.clearAnimation();
                    mAnimationStarted = false;
                }

                // Static state shows only the new digit's two halves; the overlay and background
                // are hidden but loaded with the same digit.
                mNumber_Top.setVisibility(View.VISIBLE);
                mNumber_Bottom.setVisibility(View.VISIBLE);
                mOverlay_Top.setVisibility(View.INVISIBLE);
                mBackground_Bottom.setVisibility(View.INVISIBLE);

                mNumber_Top.setImageResource(NUMBER_RES_TOP[mCurrNumber]);
                mNumber_Bottom.setImageResource(NUMBER_RES_BOTTOM[mCurrNumber]);
                mOverlay_Top.setImageResource(NUMBER_RES_TOP[mCurrNumber]);
                mBackground_Bottom.setImageResource(NUMBER_RES_BOTTOM[mCurrNumber]);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Any layout pass, changed or not, allows later digit changes to animate.
        mLayouted = true;
    }

    final void initialize() {
        mInitialized = true;

        final int topWidth = mNumber_Top.getWidth();
        final int topHeight = mNumber_Top.getHeight();
        final int bottomWidth = mNumber_Bottom.getWidth();
        final int bottomHeight = mNumber_Bottom.getHeight();

        // Half the vertical space left around the two halves, used to offset both pivots. E.g. a
        // view height of 100 with halves of 45 each gives 5, so the top half turns about y = 50
        // and the bottom half about y = -5, each 5 px beyond its inner edge.
        final float editTextVerticalTranslate = (getHeight() - topHeight - bottomHeight) / 2.0F;
        mAnimation_Top = new ClockAnimation(0, -90, topWidth / 2.0F, topHeight
                + editTextVerticalTranslate);
        mAnimation_Top.setDuration(DURATION);
        mAnimation_Top.setInterpolator(new AccelerateInterpolator());
        // Chains the stages: when the overlay has folded away it is hidden, and the new bottom
        // half is shown and starts its own rotation.
        mAnimation_Top.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mOverlay_Top.setVisibility(View.INVISIBLE);
                mNumber_Bottom.setVisibility(View.VISIBLE);
                mNumber_Bottom.startAnimation(mAnimation_Bottom);
            }
        });

        mAnimation_Bottom = new ClockAnimation(90, 0, bottomWidth / 2.0F, 0 - editTextVerticalTranslate);
        mAnimation_Bottom.setDuration(DURATION);
        mAnimation_Bottom.setInterpolator(new AccelerateInterpolator());
        // Only the end of the second stage clears mAnimationStarted, which lets the next change
        // animate.
        mAnimation_Bottom.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationStarted = false;
                mBackground_Bottom.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * initialize must have run first, since both animations are used here. The new digit goes to
     * the fixed top and the still-hidden bottom, and the old digit to the overlay and background,
     * so the view still looks like the old digit until the overlay turns.
     */
    final void showAnimation(int currWeek, int number) {
        mNumber_Top.setVisibility(View.VISIBLE);
        mNumber_Bottom.setVisibility(View.INVISIBLE);
        mOverlay_Top.setVisibility(View.VISIBLE);
        mBackground_Bottom.setVisibility(View.VISIBLE);

        mNumber_Top.setImageResource(NUMBER_RES_TOP[number]);
        mNumber_Bottom.setImageResource(NUMBER_RES_BOTTOM[number]);
        mOverlay_Top.setImageResource(NUMBER_RES_TOP[currWeek]);
        mBackground_Bottom.setImageResource(NUMBER_RES_BOTTOM[currWeek]);

        mOverlay_Top.setVisibility(View.VISIBLE);
        mOverlay_Top.startAnimation(mAnimation_Top);
    }

    public static interface OnCompletedListener {
        public void onCompleted();
    }

    /**
     * Counts down to an absolute wall-clock time and ticks once a second. While not resumed it
     * drops display updates and holds back the completion callback until it is resumed again.
     */
    abstract static class ClockCountDownTimer_Base extends CountDownTimer {
        protected static final int STATE_START = 0;
        //倒计时已结束，在OnCompletedListener未被触发前将停止计时
        protected static final int STATE_FINISHED = 1;
        //倒计时已结束，且OnCompletedListener已被触发
        protected static final int STATE_COMPLETED = 2;

        OnCompletedListener mOnCompletedListener;
        private boolean mResumed = true;
        /**
         * Goes from START to FINISHED to COMPLETED; reaching COMPLETED in either onFinish or
         * setResumed fires the listener at most once per finish.
         */
        private int mState = 0;
        /**
         * A negative value calls the listener directly; any other value posts it with a delay of
         * at least 600 ms.
         */
        private long mDelay = -1L;

        public ClockCountDownTimer_Base(long finishedTime) {
            // Turns the absolute end time into a remaining duration measured from construction, so
            // the countdown runs short by however long passes before start is called.
            super(finishedTime - System.currentTimeMillis(), 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            trySetTime(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // If paused here, the state stays FINISHED, so the next setResumed(true) draws zero
            // and fires the listener.
            mState = STATE_FINISHED;
            if (mResumed) {
                mState = STATE_COMPLETED;
                trySetTime(0);
                notifyOnCompletedListener();
            }
        }

        public final void setOnCompletedListener(OnCompletedListener l, long delay) {
            mDelay = delay;
            mOnCompletedListener = l;
        }

        public final void setResumed(boolean resumed) {
            if (mResumed != resumed) {
                mResumed = resumed;
                //mState == STATE_FINISHED 时才触发OnCompletedListener
                if (mResumed && mState == STATE_FINISHED) {
                    mState = STATE_COMPLETED;
                    trySetTime(0);
                    notifyOnCompletedListener();
                }
            }
        }

        private void notifyOnCompletedListener() {
            if (mOnCompletedListener != null) {
                if (mDelay < 0) {
                    mOnCompletedListener.onCompleted();
                } else {
                    // The Handler is created on the thread running this method, which must have a
                    // Looper. E.g. a delay of 200 waits 600 ms, while 1000 stays 1000.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnCompletedListener.onCompleted();
                        }
                    }, Math.max(mDelay, 600));
                }
            }
        }

        private void trySetTime(long millisUntilFinished) {
            // While paused, ticks are dropped, not queued; the next tick after resuming shows the
            // current time.
            if (mResumed) {
                setTime(millisUntilFinished);
            }
        }

        protected abstract void setTime(long millisUntilFinished);
    }

    public static class ClockCountDownTimer extends ClockCountDownTimer_Base {
        private ClockNumberView mCNV_D_L;
        private ClockNumberView mCNV_D_R;

        private ClockNumberView mCNV_H_L;
        private ClockNumberView mCNV_H_R;

        private ClockNumberView mCNV_M_L;
        private ClockNumberView mCNV_M_R;

        private ClockNumberView mCNV_S_L;
        private ClockNumberView mCNV_S_R;

        public ClockCountDownTimer(long finishedTime) {
            super(finishedTime);
        }

        @Override
        protected void setTime(long millisUntilFinished) {
            // E.g. 90061000 ms is 90061 s, 1501 min and 25 h, which gives 1 day, 1 hour, 1 minute
            // and 1 second.
            long totalSeconds = millisUntilFinished / 1000;
            long totalMinutes = totalSeconds / 60;
            long totalHours = totalMinutes / 60;
            int days = (int) (totalHours / 24);
            int hours = (int) (totalHours % 24);
            int minutes = (int) (totalMinutes % 60);
            int seconds = (int) (totalSeconds % 60);
            // Only two digits are shown for days, so 123 days displays as 23 because the left
            // digit is taken modulo 10.
            setNumber(mCNV_D_L, mCNV_D_R, days);
            setNumber(mCNV_H_L, mCNV_H_R, hours);
            setNumber(mCNV_M_L, mCNV_M_R, minutes);
            setNumber(mCNV_S_L, mCNV_S_R, seconds);
        }

        public void setDays(ClockNumberView l, ClockNumberView r) {
            mCNV_D_L = l;
            mCNV_D_R = r;
        }

        public void setHours(ClockNumberView l, ClockNumberView r) {
            mCNV_H_L = l;
            mCNV_H_R = r;
        }

        public void setMinutes(ClockNumberView l, ClockNumberView r) {
            mCNV_M_L = l;
            mCNV_M_R = r;
        }

        public void setSeconds(ClockNumberView l, ClockNumberView r) {
            mCNV_S_L = l;
            mCNV_S_R = r;
        }

        /**
         * Does nothing unless both views are set, so a unit whose views were never assigned is not
         * drawn. E.g. 47 puts 4 on the left and 7 on the right.
         */
        private static void setNumber(ClockNumberView l, ClockNumberView r, int number) {
            if (l != null && r != null) {
                l.setNumber((number / 10) % 10);
                r.setNumber(number % 10);
            }
        }

    }

    /**
     * Same countdown as ClockCountDownTimer, except that days get a third, leading digit view that
     * is hidden while the hundreds digit is zero.
     */
    public static class ClockCountDownTimer_Tablet extends ClockCountDownTimer_Base {
        private ClockNumberView mCNV_D_L;
        private ClockNumberView mCNV_D_M;
        private ClockNumberView mCNV_D_R;

        private ClockNumberView mCNV_H_L;
        private ClockNumberView mCNV_H_R;

        private ClockNumberView mCNV_M_L;
        private ClockNumberView mCNV_M_R;

        private ClockNumberView mCNV_S_L;
        private ClockNumberView mCNV_S_R;

        public ClockCountDownTimer_Tablet(long finishedTime) {
            super(finishedTime);
        }

        @Override
        protected void setTime(long millisUntilFinished) {
            long totalSeconds = millisUntilFinished / 1000;
            long totalMinutes = totalSeconds / 60;
            long totalHours = totalMinutes / 60;
            int days = (int) (totalHours / 24);
            int hours = (int) (totalHours % 24);
            int minutes = (int) (totalMinutes % 60);
            int seconds = (int) (totalSeconds % 60);
            setNumber(mCNV_D_L, mCNV_D_M, mCNV_D_R, days);
            setNumber(mCNV_H_L, mCNV_H_R, hours);
            setNumber(mCNV_M_L, mCNV_M_R, minutes);
            setNumber(mCNV_S_L, mCNV_S_R, seconds);
        }

        public void setDays(ClockNumberView l, ClockNumberView m, ClockNumberView r) {
            mCNV_D_L = l;
            mCNV_D_M = m;
            mCNV_D_R = r;
        }

        public void setHours(ClockNumberView l, ClockNumberView r) {
            mCNV_H_L = l;
            mCNV_H_R = r;
        }

        public void setMinutes(ClockNumberView l, ClockNumberView r) {
            mCNV_M_L = l;
            mCNV_M_R = r;
        }

        public void setSeconds(ClockNumberView l, ClockNumberView r) {
            mCNV_S_L = l;
            mCNV_S_R = r;
        }

        private static void setNumber(ClockNumberView l, ClockNumberView r, int number) {
            if (l != null && r != null) {
                l.setNumber((number / 10) % 10);
                r.setNumber(number % 10);
            }
        }

        private static void setNumber(ClockNumberView l, ClockNumberView m, ClockNumberView r, int number) {
            if (l != null && m != null && r != null) {
                // E.g. 123 days gives a hundreds digit of 1 with 2 and 3 to its right, while 45
                // days hides the left view and shows 4 and 5.
                int hundred = (number / 100) % 100;
                if (hundred > 0) {
                    l.setVisibility(View.VISIBLE);
                    l.setNumber(hundred);
                } else {
                    l.setVisibility(View.GONE);
                }
                m.setNumber((number / 10) % 10);
                r.setNumber(number % 10);
            }
        }

    }

    /**
     * A 3D rotation about the X axis, interpolated between two angles and pivoted at a fixed point
     * in the animated view's own coordinates.
     */
    static class ClockAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private Camera mCamera;

        public ClockAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is made here, and the animation framework calls initialize before any
            // applyTransformation, so mCamera is set by the first frame.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // E.g. going from 0 to -90 at interpolated time 0.5 gives -45 degrees.
            float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;
            final Camera camera = mCamera;
            final Matrix matrix = t.getMatrix();
            // save and restore keep the camera unrotated between frames, so each frame's angle is
            // absolute rather than added to the last one.
            camera.save();
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the rotation and back after it makes the turn
            // happen about (centerX, centerY) instead of the view's top-left corner.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);

        }

    }

}
