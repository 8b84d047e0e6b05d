// Stand-in for the cast SDK's RemoteMediaPlayer, together with the media player of the one
// stand-in cast device that it talks to. Load, play, pause, seek and stop change the receiver's
// state at once; the status and metadata listeners and each call's result hear of it later on the
// main thread, as over the network. The stand-in receiver opens no stream: as the player engine's
// stand-in does, it plays whatever is loaded as one stream of STREAM_MS milliseconds, and its
// position stops at the stream's end.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer {
    static final Status S_NOT_CONNECTED = new Status(7, "not connected to the device");
    static final Status S_NO_MEDIA_SESSION = new Status(2100, "no current media session");
    static final long STREAM_MS = 60000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnStatusUpdatedListener mStatusListener;
    private OnMetadataUpdatedListener mMetadataListener;
    private MediaInfo mMediaInfo;
    private MediaStatus mMediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE);
    private long mPosition;
    private long mPositionTime;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mStatusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        mMetadataListener = listener;
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return send(client, false, mMediaStatus.getPlayerState(), mMediaStatus.getIdleReason(),
                getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay,
            long position) {
        if (client != null && client.isConnected()) {
            mMediaInfo = mediaInfo;
            mHandler.post(() -> {
                if (mMetadataListener != null) {
                    mMetadataListener.onMetadataUpdated();
                }
            });
        }
        final int playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        return send(client, false, playerState, MediaStatus.IDLE_REASON_NONE, position);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return send(client, true, MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE,
                getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return send(client, true, MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE,
                getApproximateStreamPosition());
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return send(client, true, mMediaStatus.getPlayerState(), MediaStatus.IDLE_REASON_NONE, position);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return send(client, true, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED,
                getApproximateStreamPosition());
    }

    /**
     * Moves the receiver to the state and position, unless the client is not connected or the
     * command needs a media session and the player is idle. A status message follows every
     * command that succeeds.
     */
    private PendingResult<MediaChannelResult> send(GoogleApiClient client, boolean needsSession, int playerState,
            int idleReason, long position) {
        final Status status;
        if (client == null || !client.isConnected()) {
            // The cast SDK's client throws an IllegalStateException for a call made while not
            // connected; this stub returns a failed result with S_NOT_CONNECTED instead.
            status = S_NOT_CONNECTED;
        } else if (needsSession && mMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            status = S_NO_MEDIA_SESSION;
        } else {
            status = Status.SUCCESS;
            mMediaStatus = new MediaStatus(playerState, idleReason);
            mPosition = Math.max(0, Math.min(position, getStreamDuration()));
            mPositionTime = SystemClock.elapsedRealtime();
            mHandler.post(() -> {
                if (mStatusListener != null) {
                    mStatusListener.onStatusUpdated();
                }
            });
        }
        return new PendingResult<MediaChannelResult>(() -> status);
    }

    public long getStreamDuration() {
        return mMediaInfo == null ? 0 : STREAM_MS;
    }

    public long getApproximateStreamPosition() {
        final boolean playing = mMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
        return playing ? Math.min(mPosition + SystemClock.elapsedRealtime() - mPositionTime, getStreamDuration()) : mPosition;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public interface MediaChannelResult extends Result {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }
}
