/*
 * Describes a remote playback route. Listeners hear when it becomes available or unavailable, and
 * getRemoteControl hands out a RemoteControl for one request. That remote player is driven with
 * prepare, start, pause, seek and release, and it reports back through RemoteControl.Callback. The
 * two abstract classes hold the shared bookkeeping (a listener set with change notification, and a
 * callback with null-checked event methods), so subclasses only report state changes.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A connection to a remote player (such as a cast route). While it is enabled, media opens on the
 * remote player it hands out instead of a local decoder.
 */
public interface MediaConnection {

    boolean isEnabled();

    void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    RemoteControl getRemoteControl(MediaControl control, MediaRequest request);

    interface OnConnectionChangedListener {
        void onConnectionChanged(MediaConnection connection, boolean available);
    }

    /**
     * Keeps the enabled state and tells the listeners when it changes.
     */
    abstract class AbstractMediaConnection implements MediaConnection {

        /**
         * A LinkedHashSet notifies listeners in registration order and keeps only one copy of a
         * listener added twice.
         */
        private final Set<OnConnectionChangedListener> mListeners = new LinkedHashSet<OnConnectionChangedListener>();
        /**
         * Starts false, so a new connection stays disabled until a subclass calls
         * setEnabled(true).
         */
        private boolean mEnabled;

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * Notifies only on a real change: calling setEnabled(true) twice reports once.
         */
        protected void setEnabled(boolean enabled) {
            if (mEnabled != enabled) {
                mEnabled = enabled;
                // Iterates a copy, so a listener may add or remove listeners, itself included,
                // during the callback without a ConcurrentModificationException.
                for (OnConnectionChangedListener listener : mListeners.toArray(new OnConnectionChangedListener[0]))
                    listener.onConnectionChanged(this, enabled);
            }
        }

        @Override
        public void addOnConnectionChangedListener(OnConnectionChangedListener listener) {
            if (listener != null)
                mListeners.add(listener);
        }

        @Override
        public void removeOnConnectionChangedListener(OnConnectionChangedListener listener) {
            mListeners.remove(listener);
        }
    }

    /**
     * The remote player of one request.
     */
    interface RemoteControl {

        void setCallback(Callback callback);

        void prepareAsync();

        void start();

        void pause();

        void stop();

        void release();

        void seekTo(long position);

        void setVolume(float leftVolume, float rightVolume);

        int getVideoWidth();

        int getVideoHeight();

        boolean isLive();

        boolean isPlaying();

        boolean isPaused();

        boolean isStopped();

        boolean isBuffering();

        boolean canSeek();

        boolean canPreSeek();

        int getExtraFeatures();

        long getDuration();

        long getCurrentPosition();

        interface Callback {
            void onDataSourceLoaded(MediaRequest request);

            void onPrepared();

            void onCompletion();

            void onVideoSizeChanged(int width, int height);

            void onSeekComplete();

            void onBufferingStatus(boolean buffering);

            /**
             * Returns true when the error was handled.
             */
            boolean onError(int what, int extra, String message);
        }
    }

    /**
     * Holds the callback and reports to it through the protected on* methods, which subclasses
     * call as the remote player's state changes. Seeking is supported and no extra feature is.
     */
    abstract class AbstractRemoteControl implements RemoteControl {

        /**
         * Null until setCallback is called; until then every on* method below drops its event.
         */
        private Callback mCallback;

        @Override
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public boolean canSeek() {
            // Reports seeking as possible for every remote player unless a subclass overrides it.
            return true;
        }

        @Override
        public int getExtraFeatures() {
            return 0;
        }

        /**
         * Subclasses call these from the remote player's status handling; each one does nothing
         * while no callback is set.
         */
        protected void onPrepared() {
            if (mCallback != null)
                mCallback.onPrepared();
        }

        protected void onCompletion() {
            if (mCallback != null)
                mCallback.onCompletion();
        }

        protected void onSeekCompleted() {
            if (mCallback != null)
                mCallback.onSeekComplete();
        }

        protected void onBufferingStatusChanged(boolean buffering) {
            if (mCallback != null)
                mCallback.onBufferingStatus(buffering);
        }

        protected void onVideoSizeChanged(int width, int height) {
            if (mCallback != null)
                mCallback.onVideoSizeChanged(width, height);
        }

        /**
         * The callback's boolean, true when it handled the error, is not passed back to the
         * subclass.
         */
        protected void onError(int what, int extra, String message) {
            if (mCallback != null)
                mCallback.onError(what, extra, message);
        }

        /**
         * Called on every status update of the remote player; the callback has no such event.
         */
        protected void onStatusUpdated() {
        }
    }
}
