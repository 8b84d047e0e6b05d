/*
 * Drives one media item on a cast receiver through the connection's RemoteMediaPlayer and reports
 * results through the inherited remote-control callbacks. prepareAsync registers a status listener
 * and requests status, after which onStatusLoaded loads the provider's media if the receiver is
 * not already showing it, and onPrepared finishes. mPrepareState is shared by the listener, the
 * status request callback and the retry runnable, so onStatusLoaded runs only once per prepare.
 * Failures go through onError directly or are posted with onErrorAsync. release unregisters the
 * listener, cancels the pending retry and drops the player, after which every command reports "no
 * current media session".
 */
package com.garlavo.android.chromecast.provider;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.NLCastMediaConnection;
import com.garlavo.android.chromecast.utils.NLCastLogUtils;
import com.garlavo.media.control.MediaConnection;

/**
 * Remote control that drives playback on a cast device through the connection's
 * {@link RemoteMediaPlayer} and reports results back through the media connection callbacks.
 */
public class CastControl extends MediaConnection.AbstractRemoteControl {
    public static final String S_LOG_TAG = NLCastLogUtils.makeLogTag(CastControl.class);

    /**
     * Bit flags combined in mFlags: with this bit clear, stop() sends nothing to the receiver.
     */
    public static final int FLAG_STOP_MEDIA_ENABLED = 0x01;
    /**
     * When set, play, pause and stop attach result callbacks that report failures, and a failed
     * seek is reported as an error instead of as a completed seek.
     */
    public static final int FLAG_HANDLE_PLAYBACK_ERROR = 0x02;

    /**
     * With canPreSeek returning this, seekTo always sends the seek at once, so mSeekPosition stays
     * 0 and load starts from the beginning unless a subclass overrides canPreSeek.
     */
    public static final boolean S_CAN_PRE_SEEK = false;

    /**
     * IDLE until the first status arrives, LOADED while a load request is outstanding, SUCCESS
     * after onPrepared; the listener ignores status pushes while LOADED.
     */
    private static final int PREPARE_STATE_IDLE = 0;
    private static final int PREPARE_STATE_LOADED = 1;
    private static final int PREPARE_STATE_SUCCESS = 3;

    /**
     * Single message code for queued errors, so onError can drop any that are still pending.
     */
    private static final int MESSAGE_ERROR = 1;

    private final GoogleApiClient mClient;
    private RemoteMediaPlayer mRemoteMediaPlayer;

    private final CastProvider mProvider;

    private boolean mIsBuffering;
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    private int mStreamType = MediaInfo.STREAM_TYPE_NONE;

    /**
     * Set by prepareAsync so that seekTo sends seeks directly once preparation has begun, even
     * where pre-seeking is allowed.
     */
    private boolean mPrepareAsynced;
    int mPrepareState;

    int mFlags;
    /**
     * Start position passed to load; only set by seekTo when pre-seeking applies.
     */
    private long mSeekPosition;

    /**
     * Created lazily after a failed status request; the runnable is kept so release can remove it
     * with removeCallbacks.
     */
    Handler mRequestStatusHandler;
    Runnable mRequestStatusCallback;

    /**
     * Last player state passed on to super.onStatusUpdated, so listeners hear only about changes.
     */
    private int mLastPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    /**
     * Created on the first onErrorAsync and bound to that thread's looper.
     */
    private Handler mErrorHandler;

    /**
     * Registered in prepareAsync and removed in release; routes each status push by mPrepareState.
     */
    private final NLCastMediaConnection.RemoteMediaPlayerCallback mRemoteMediaPlayerCallback = new
            NLCastMediaConnection.RemoteMediaPlayerCallback() {
                public void onStatusUpdated() {
                    setBuffering(MediaStatus.PLAYER_STATE_BUFFERING == getPlayerState());
                    // A push received in IDLE can finish the status step before the requestStatus
                    // result arrives; onStatusLoaded moves the state to LOADED, so whichever path
                    // comes second does nothing.
                    switch (mPrepareState) {
                        case PREPARE_STATE_IDLE:
                            onStatusLoaded();
                            break;
                        case PREPARE_STATE_SUCCESS:
                            CastControl.this.onStatusUpdated();
                            break;
                    }
                }

                public void onMetadataUpdated() {
                    CastControl.this.onMetadataUpdated();
                }
            };

    private NLCastMediaConnection.RemoteMediaPlayerCallbackWrapper mRemoteMediaPlayerCallbackWrapper;

    public CastControl(NLCastMediaConnection connection) {
        this(connection, null);
    }

    /**
     * castProvider may be null, in which case prepare never loads anything and adopts whatever the
     * receiver is playing.
     */
    public CastControl(NLCastMediaConnection connection, CastProvider castProvider) {
        mClient = connection.getConnectedClient();
        mRemoteMediaPlayer = connection.getRemoteMediaPlayer();
        mRemoteMediaPlayerCallbackWrapper = connection.getRemoteMediaPlayerCallbackWrapper();
        mProvider = castProvider;
    }

    public CastControl setFlags(int flags) {
        mFlags = flags;
        return this;
    }

    /**
     * Example: with flags 0x01, addFlags(FLAG_HANDLE_PLAYBACK_ERROR) gives 0x03, and a later
     * clearFlags(FLAG_STOP_MEDIA_ENABLED) gives 0x02.
     */
    public CastControl addFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public CastControl clearFlags(int flags) {
        mFlags &= ~flags;
        return this;
    }

    public int getFlags() {
        return mFlags;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public void prepareAsync() {
        mPrepareAsynced = true;
        // A local copy keeps this call working on one player even if release nulls the field
        // meanwhile.
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player == null) {
            // Posted rather than delivered at once so the caller gets the error only after
            // prepareAsync returns; code 2 marks every prepare-path failure here.
            onErrorAsync(4, 2, "no current media session");
        } else {
            // Reset before the listener is added so its first push goes to onStatusLoaded.
            mPrepareState = PREPARE_STATE_IDLE;
            if (mRemoteMediaPlayerCallbackWrapper != null) {
                mRemoteMediaPlayerCallbackWrapper.addRemoteMediaPlayerCallback(mRemoteMediaPlayerCallback);
            }
            try {
                player.requestStatus(mClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            if (mPrepareState == PREPARE_STATE_IDLE) {
                                onStatusLoaded();
                            }
                        } else {
                            // status request failed: continue loading after a delay
                            if (mRequestStatusHandler == null) {
                                mRequestStatusHandler = new Handler();
                            }
                            if (mRequestStatusCallback == null) {
                                mRequestStatusCallback = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPrepareState == PREPARE_STATE_IDLE) {
                                            onStatusLoaded();
                                        }
                                    }
                                };
                            }
                            // After 3500 ms the prepare continues without fresh status instead of
                            // asking again; the IDLE check in the runnable skips it if a push
                            // already advanced the state.
                            mRequestStatusHandler.postDelayed(mRequestStatusCallback, 3500);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(S_LOG_TAG, "Failed to call requestStatus()", e);
                // A synchronous failure is also posted, so the caller sees the same asynchronous
                // error path.
                onErrorAsync(4, 2, e.getMessage());
            }
        }
    }

    public void start() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player == null) {
            onErrorAsync(4, 1, "no current media session");
        } else {
            try {
                // Without the flag the play request is fire-and-forget: a receiver-side failure is
                // reported nowhere, and a thrown exception is only logged here.
                if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                    player.play(mClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                onChannelResultError(4, 1, result);
                            }
                        }
                    });
                } else {
                    player.play(mClient);
                }
            } catch (Exception e) {
                Log.e(S_LOG_TAG, "Failed to call play()", e);
            }
        }
    }

    public void pause() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player == null) {
            onErrorAsync(4, 1, "no current media session");
        } else {
            try {
                if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                    player.pause(mClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                onChannelResultError(4, 1, result);
                            }
                        }
                    });
                } else {
                    player.pause(mClient);
                }
            } catch (Exception e) {
                Log.e(S_LOG_TAG, "Failed to call pause()", e);
            }
        }
    }

    public void stop() {
        // Without FLAG_STOP_MEDIA_ENABLED this does nothing and leaves the receiver playing.
        if ((mFlags & FLAG_STOP_MEDIA_ENABLED) != 0) {
            final RemoteMediaPlayer player = mRemoteMediaPlayer;
            if (player == null) {
                onErrorAsync(4, 1, "no current media session");
            } else {
                try {
                    if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                        player.stop(mClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    onChannelResultError(4, 1, result);
                                }
                            }
                        });
                    } else {
                        player.stop(mClient);
                    }
                } catch (Exception e) {
                    Log.e(S_LOG_TAG, "Failed to call stop()", e);
                }
            }
        }
    }

    /**
     * Cancels the pending status retry, then detaches the listener, then drops the player so later
     * calls take their null-player paths; the wrapper is nulled so a second release skips removal.
     */
    public void release() {
        if (mRequestStatusHandler != null) {
            mRequestStatusHandler.removeCallbacks(mRequestStatusCallback);
        }
        if (mRemoteMediaPlayerCallbackWrapper != null) {
            mRemoteMediaPlayerCallbackWrapper.removeRemoteMediaPlayerCallback(mRemoteMediaPlayerCallback);
            mRemoteMediaPlayerCallbackWrapper = null;
        }
        mRemoteMediaPlayer = null;
    }

    public void seekTo(final long pts) {
        // Sends the seek when pre-seeking is off or prepare has started; otherwise the position is
        // stored for the later load.
        if (!canPreSeek() || mPrepareAsynced) {
            final RemoteMediaPlayer player = mRemoteMediaPlayer;
            if (player == null) {
                onErrorAsync(4, 3, "no current media session");
            } else {
                try {
                    player.seek(mClient, pts).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            // With the error flag clear, a failed seek still calls
                            // onSeekCompleted.
                            if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0 && !result.getStatus().isSuccess()) {
                                onChannelResultError(4, 3, result);
                            } else {
                                onSeekCompleted();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(S_LOG_TAG, "Failed to call seek()", e);
                }
            }
        } else {
            mSeekPosition = pts;
        }
    }

    public void setVolume(float lVol, float rVol) {
    }

    public boolean isLive() {
        return mStreamType == MediaInfo.STREAM_TYPE_LIVE;
    }

    public boolean canPreSeek() {
        return S_CAN_PRE_SEEK;
    }

    public boolean isPlaying() {
        return MediaStatus.PLAYER_STATE_PLAYING == getPlayerState();
    }

    public boolean isPaused() {
        return MediaStatus.PLAYER_STATE_PAUSED == getPlayerState();
    }

    /**
     * UNKNOWN counts as stopped, and getPlayerState returns it when there is no player or no
     * status, so a released control reads as stopped.
     */
    public boolean isStopped() {
        final int playerState = getPlayerState();
        return MediaStatus.PLAYER_STATE_IDLE == playerState || MediaStatus.PLAYER_STATE_UNKNOWN == playerState;
    }

    public boolean isBuffering() {
        return mIsBuffering;
    }

    /**
     * Notifies only on a transition, so repeated buffering pushes raise one callback.
     */
    final void setBuffering(boolean buffering) {
        if (buffering != mIsBuffering) {
            mIsBuffering = buffering;
            onBufferingStatusChanged(mIsBuffering);
        }
    }

    public int getVideoWidth() {
        return mLastVideoWidth;
    }

    public int getVideoHeight() {
        return mLastVideoHeight;
    }

    public long getDuration() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        // Reports 0 once released instead of querying a player.
        return (player == null) ? 0 : player.getStreamDuration();
    }

    public long getCurrentPosition() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        return (player == null) ? 0 : player.getApproximateStreamPosition();
    }

    /**
     * Decides whether to load: stopped receiver with a provider loads it; a receiver playing a
     * matching item goes straight to onPrepared; one playing a different item gets the provider's
     * media loaded over it; with no provider nothing is loaded.
     */
    protected void onStatusLoaded() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player == null) {
            onError(4, 2, "no current media session");
        } else {
            mPrepareState = PREPARE_STATE_LOADED;
            final boolean isStopped = isStopped();
            // load the provider's media unless the receiver is already playing it
            final boolean needsLoad;
            if (isStopped) {
                needsLoad = mProvider != null;
            } else {
                needsLoad = mProvider != null && !mProvider.matches(player.getMediaInfo());
            }
            if (needsLoad) {
                final MediaInfo mediaInfo = mProvider.getMediaInfo();
                try {
                    // Loads without autoplay, so playback waits for start(), beginning at
                    // mSeekPosition.
                    player.load(mClient, mediaInfo, false, mSeekPosition).setResultCallback(new
                            ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                    if (!result.getStatus().isSuccess()) {
                                        onChannelResultError(4, 2, result);
                                    } else {
                                        onPrepared();
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e(S_LOG_TAG, "Calling 'load' failed.");
                    // Reported synchronously here, unlike prepareAsync, because this already runs
                    // from a callback.
                    onError(4, 2, e.getMessage());
                }
            } else {
                onPrepared();
            }
        }
    }

    protected void onPrepared() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;

        if (player == null) {
            onError(4, 2, "no current media session");
        } else {
            // Set before the callbacks below so a status push arriving meanwhile is handled as a
            // prepared update.
            mPrepareState = PREPARE_STATE_SUCCESS;
            final MediaInfo mediaInfo = player.getMediaInfo();
            if (mediaInfo != null) {
                mStreamType = mediaInfo.getStreamType();
            }
            // Reads the initial video size before listeners learn that preparation finished.
            onMetadataUpdated();
            super.onPrepared();
        }
    }

    protected void onStatusUpdated() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player != null) {
            // Once prepared, a receiver item that no longer matches the provider is reported as
            // error 19 and the rest of the update is skipped.
            if (mPrepareState == PREPARE_STATE_SUCCESS){
                CastProvider provider = mProvider;
                if (provider != null){
                    MediaInfo mediaInfo = player.getMediaInfo();
                    if (mediaInfo != null && !provider.matches(mediaInfo)){
                        onErrorAsync(4, 19, "stream suspended");
                        return;
                    }
                }
            }
            MediaStatus status = player.getMediaStatus();
            if (status != null) {
                int idleReason = status.getIdleReason();
                // Idle reasons are checked on every update; FINISHED completes playback and the
                // other listed reasons become error 19 messages.
                switch (idleReason){
                    case MediaStatus.IDLE_REASON_FINISHED:
                        onCompletion();
                        break;
                    case MediaStatus.IDLE_REASON_CANCELED:
                        onErrorAsync(4, 19, "remote canceled");
                        break;
                    case MediaStatus.IDLE_REASON_ERROR:
                        onErrorAsync(4, 19, "remote error");
                        break;
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        onErrorAsync(4, 19, "remote interrupted");
                        break;
                }
            }
            // Forwards to super only when the player state differs from the last forwarded one.
            final int state = getPlayerState();
            if (mLastPlayerState != state) {
                mLastPlayerState = state;
                super.onStatusUpdated();
            }
        }
    }

    protected void onMetadataUpdated() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player != null) {
            final MediaInfo mediaInfo = player.getMediaInfo();
            if (mediaInfo != null) {
                final MediaMetadata metadata = mediaInfo.getMetadata();
                if (metadata != null) {
                    final int width = metadata.getInt(MediaMetadata.KEY_WIDTH);
                    final int height = metadata.getInt(MediaMetadata.KEY_HEIGHT);
                    // Zero or missing dimensions are ignored, and the size callback fires only
                    // when width or height actually changes.
                    if (width > 0 && height > 0 && (mLastVideoWidth != width || mLastVideoHeight != height)) {
                        mLastVideoWidth = width;
                        mLastVideoHeight = height;
                        onVideoSizeChanged(width, height);
                    }
                }
            }
        }
    }

    @Override
    protected void onError(int mediaErrorType, int mediaErrorCode, String mediaErrorMessage) {
        // Drops queued async errors so a burst reports once: if two onErrorAsync calls are
        // pending, delivering the first calls this and removes the second.
        if (mErrorHandler != null) {
            mErrorHandler.removeMessages(MESSAGE_ERROR);
        }
        super.onError(mediaErrorType, mediaErrorCode, mediaErrorMessage);
    }

    protected void onErrorAsync(int mediaErrorType, int mediaErrorCode, String mediaErrorMessage) {
        if (mErrorHandler == null) {
            // Unpacks the type and code from arg1 and arg2 and the message from obj, matching the
            // obtainMessage call below.
            mErrorHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    CastControl.this.onError(msg.arg1, msg.arg2, (String) msg.obj);
                    return true;
                }
            });
        }
        mErrorHandler.sendMessage(mErrorHandler.obtainMessage(MESSAGE_ERROR, mediaErrorType, mediaErrorCode, mediaErrorMessage));
    }

    /**
     * The message is null when either the result or its status is null.
     */
    final void onChannelResultError(int mediaErrorType, int mediaErrorCode, RemoteMediaPlayer.MediaChannelResult result) {
        String message = null;
        if (result != null) {
            final Status status = result.getStatus();
            if (status != null) {
                message = status.getStatusMessage();
            }
        }
        onError(mediaErrorType, mediaErrorCode, message);
    }

    /**
     * Returns UNKNOWN when the player is released or has no status yet.
     */
    final int getPlayerState() {
        final RemoteMediaPlayer player = mRemoteMediaPlayer;
        if (player != null) {
            final MediaStatus status = player.getMediaStatus();
            if (status != null) {
                return status.getPlayerState();
            }
        }
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }

}
