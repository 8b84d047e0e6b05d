/*
 * Tracks playback through a sequence of advertisements inside a FrameLayout. Binding an
 * advertisement builds an AdvertisementState, which precomputes the start and end offset of each
 * ad, and starts a HandlerTimer. Each tick refreshes that state from the advertisement's current
 * index and position and hands it to onAdvertisementStateChanged, which subclasses override to
 * display it. The timer stops itself by returning -1 once canUpdateAdvertisement fails, so
 * onUnbindAdvertisement ends updates on the next tick. Player binding is separate, and within this
 * class it is used only by releaseMedia.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.HandlerTimer;

public class AdvertisementController extends FrameLayout {

    private static final long INTERVAL = 500L;

    protected MediaControl mPlayer;

    protected AdvertisementState mAdvertisementState;

    // Refreshes the advertisement state every INTERVAL ms; -1 stops the timer.
    private final HandlerTimer
            mAdvertisementTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            // Checking on every tick lets unbinding, or a subclass override returning false, end
            // the loop without touching the timer directly.
            if (canUpdateAdvertisement()) {
                final AdvertisementState state = mAdvertisementState;
                state.update();
                onAdvertisementStateChanged(state);
                return INTERVAL;
            } else {
                return -1L;
            }
        }
    };

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onBindPlayer(MediaControl player) {
        mPlayer = player;
    }

    protected void onUnbindPlayer() {
        mPlayer = null;
    }

    protected void onBindAdvertisement(MediaAdvertisement advertisement) {
        mAdvertisementState = new AdvertisementState(advertisement);
        startUpdateAdvertisement();
    }

    protected void onUnbindAdvertisement() {
        mAdvertisementState = null;
    }

    protected void onAdvertisementStateChanged(AdvertisementState state) {
    }

    public final boolean isPlayerAvailable() {
        return mPlayer != null;
    }

    public final MediaControl getPlayer() {
        return mPlayer;
    }

    public final boolean isAdvertisementAvailable() {
        return mAdvertisementState != null;
    }

    public final AdvertisementState getAdvertisementState() {
        return mAdvertisementState;
    }

    @SuppressWarnings("unused")
    public void releaseMedia() {
        // The player may be unbound at any time, so the call is skipped when none is set.
        if (mPlayer != null) {
            mPlayer.releaseMedia();
        }
    }

    @SuppressWarnings("unused")
    public void skipAdvertisement() {
        throw new UnsupportedOperationException();
    }

    /**
     * Subclasses may add conditions here; a false result both stops the timer from starting and
     * stops one already running.
     */
    protected boolean canUpdateAdvertisement() {
        return mAdvertisementState != null;
    }

    protected void startUpdateAdvertisement() {
        if (canUpdateAdvertisement()) {
            mAdvertisementTimer.startUpdate();
        }
    }

    public interface AdvertisementFormat {

        CharSequence formatCounter(int currentIndex, int count);

        CharSequence formatRemaining(long remaining);
    }

    public static class AdvertisementState {

        private final MediaAdvertisement mAdvertisement;

        private final long[] mDurationArray;

        private final long[] mPositionArray;

        private final int mCount;

        private final long mDuration;

        private int mCurrentIndex;

        private long mCurrentDuration;

        private long mCurrentPosition;

        /**
         * The constructor builds cumulative offsets from the ad durations. For durations 5000,
         * 3000 and 2000, positionArray becomes [0, 5000, 8000], durationArray becomes [5000, 8000,
         * 10000] and mDuration is 10000. Calling update at the end makes the getters valid
         * straight after construction.
         */
        AdvertisementState(MediaAdvertisement advertisement) {
            final int count = advertisement.getCount();
            final long[] positionArray = new long[count];
            final long[] durationArray = new long[count];
            long duration = 0L;
            for (int index = 0; index < count; ++index) {
                positionArray[index] = duration;
                duration += advertisement.getDuration(index);
                durationArray[index] = duration;
            }
            mCount = count;
            mDuration = duration;
            mDurationArray = durationArray;
            mPositionArray = positionArray;
            mAdvertisement = advertisement;
            update();
        }

        void update() {
            final int currentIndex = mAdvertisement.getCurrentIndex();
            // For an index in range, the current ad's length is its end offset minus its start
            // offset, and the position is clamped to [0, that length]. With the durations above,
            // index 1 at position 3500 gives a length of 3000 and a position of 3000.
            if (currentIndex >= 0 && currentIndex < mCount) {
                final long currentPosition = mAdvertisement.getCurrentPosition();
                final long currentDuration =
                        mDurationArray[currentIndex] - mPositionArray[currentIndex];

                mCurrentIndex = currentIndex;
                mCurrentPosition = Math.max(
                        Math.min(currentPosition, currentDuration), 0);
                mCurrentDuration = currentDuration;
            } else {
                // For an index out of range, the index is clamped to [0, count - 1] and both the
                // position and the length become zero. For example, -1 becomes 0, and 5 becomes 2
                // when there are three ads.
                mCurrentIndex = Math.max(
                        Math.min(currentIndex, mCount - 1), 0);
                mCurrentPosition = 0;
                mCurrentDuration = 0;
            }
        }

        public int getCount() {
            return mCount;
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        /**
         * The remaining time is the total duration minus the current ad's start offset minus the
         * position within it. For example, index 1 at position 1000 gives 10000 - 5000 - 1000 =
         * 4000.
         */
        public long getRemaining() {
            return mDuration - mPositionArray[mCurrentIndex] - mCurrentPosition;
        }

        /**
         * The remaining time within the current ad is zero whenever update found the index out of
         * range.
         */
        public long getCurrentRemaining() {
            return mCurrentDuration - mCurrentPosition;
        }

        public MediaAdvertisement getAdvertisement() {
            return mAdvertisement;
        }
    }
}
