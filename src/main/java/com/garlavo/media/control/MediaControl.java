/*
 * The full surface of a media player. A caller opens a MediaRequest, drives transport, reads
 * position, duration and seek range, and picks bitrate, audio stream and closed caption, while the
 * listeners and Callback report what happens. Decoder choice draws on MediaConfigurator and
 * MediaStrategy, and a MediaConnection can move playback to a remote player. A MediaAdvertisement
 * can run around opening and preparing, and MediaAnalytics receives the life cycle as tracker
 * calls.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

/**
 * Playback of media requests: opening, transport, stream selection, full screen, remote
 * connection, advertisements and analytics.
 */
public interface MediaControl {

    /**
     * Lets the engine choose the bitrate by bandwidth.
     */
    DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(-1, 0);

    /**
     * MediaConfigurator holds a strategy plus the same three defaults that setDefaultBandwidth,
     * setDefaultLanguage and setDefaultClosedCaption set here; how the two sources are combined is
     * left to the implementation.
     */
    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    /**
     * 0 none, 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo software, 4 remote connection.
     */
    int getCurrentDecoder();

    NeuPlayer getRawPlayer();

    boolean isMediaEnabled();

    void setMediaEnabled(boolean enabled);

    void setRequestHeaders(Map<String, String> headers);

    void setKeyRedirect(String url, String data);

    void setKeyRedirect(String url, byte[] data);

    void openMedia(MediaRequest request);

    void restartMedia();

    void resumeMedia();

    void pauseMedia();

    void releaseMedia();

    void seekTo(long msec);

    void toLive();

    boolean isPlaying();

    boolean isBuffering();

    boolean isCompleted();

    boolean isLive();

    MediaRequest getMediaRequest();

    /**
     * 0 none, 1 VOD, 2 live.
     */
    int getDataSourceType();

    int getSuggestedDataSourceType();

    long getCurrentPosition();

    int getDuration();

    DataType.SeekRange getSeekRange();

    int getDropFrameCount();

    long getBytesLoaded();

    /**
     * MediaError.append formats it for display.
     */
    MediaError getLastError();

    Map<String, String> getCodecInformation();

    boolean isMbr();

    List<DataType.IdBitrate> getBitrates();

    DataType.IdBitrate getCurrentBitrate();

    /**
     * Bandwidth in kbps, as in MediaConfigurator, where 0 means none.
     */
    void setDefaultBandwidth(int bandwidth);

    void setBandwidthRange(int min, int max);

    /**
     * Takes an entry from getBitrates, or BITRATE_AUTO.
     */
    void switchBitrate(DataType.IdBitrate bitrate);

    boolean isMultiAudioStreams();

    List<DataType.IdLanguage> getAudioStreams();

    DataType.IdLanguage getCurrentAudioStream();

    void setDefaultLanguage(String language);

    void switchAudioStream(DataType.IdLanguage language);

    boolean isInDebugMode();

    String getDeubgInformation();

    void switchDebugMode(boolean debug);

    boolean hasClosedCaption();

    int getCurrentClosedCaption();

    void setDefaultClosedCaption(int channel);

    /**
     * Channels as in MediaConfigurator, where 0 means off.
     */
    void switchClosedCaption(int channel);

    boolean isFullScreen();

    void setFullScreen(boolean fullScreen);

    void setScreenOnWhilePlaying(boolean enable);

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener l);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l);

    void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnRequestRestartListener(OnRequestRestartListener l);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener l);

    void addOnPositionUpdateListener(OnPositionUpdateListener l);

    /**
     * SimpleMediaTracker uses this overload. To stop updates, pass the same listener object to
     * removeOnPositionUpdateListener.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval);

    void removeOnPositionUpdateListener(OnPositionUpdateListener l);

    /**
     * While the connection is enabled, media plays on its RemoteControl;
     * Callback.onConnectionChanged reports the changes.
     */
    void setMediaConnection(MediaConnection connection);

    boolean isMediaConnectionEnabled();

    MediaConnection getMediaConnection();

    boolean checkExtraFeatures(int feature);

    /**
     * Bit 1: advertisement on open, bit 2: advertisement on prepared.
     */
    void setAdvertisementMode(int mode);

    boolean isAdvertisementCompleted();

    MediaAdvertisement getAdvertisement();

    /**
     * Callback's onAdvertisementStart, onAdvertisementPrepared and onAdvertisementStop carry the
     * same events as MediaAdvertisement.Callback.
     */
    void setAdvertisement(MediaAdvertisement advertisement);

    boolean openAdvertisement(Runnable runnable);

    void resumeAdvertisement();

    void pauseAdvertisement();

    /**
     * createTracker receives this control; pass a MergedMediaAnalytics to feed several analytics
     * at once.
     */
    void setMediaAnalytics(MediaAnalytics analytics);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(CharSequence message);
    }

    /**
     * position is a boxed Long, like MediaRequest.getSeekWhenPrepared, so a listener must allow
     * for null.
     */
    interface OnRequestRestartListener {
        /**
         * Returns true when the listener takes care of the restart itself.
         */
        boolean onRequestRestart(Long position);
    }

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    interface OnID3DataStreamUpdateListener {
        void onID3DataStreamUpdate(long start, long end, byte[] data, int size);
    }

    interface OnCodecInformationReadyListener {
        void onCodecInformationReady(Map<String, String> information);
    }

    interface OnPositionUpdateListener {
        void onPositionUpdate(long position, long duration);
    }

    /**
     * Finer grained than the single-purpose listeners above: it covers opening, decoder and stream
     * changes, buffering, seeking, and connection and advertisement events.
     */
    interface Callback {
        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onDecoderChanged(int decoder);

        void onResume(boolean fromUser);

        void onPause(boolean fromUser);

        void onSeek(long position);

        void onSeekLive();

        void onSeekCompleted();

        void onSeekRangeChanged(DataType.SeekRange range);

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentId);

        void onBitrateChanged(int bitrate);

        void onBitrateSwitched(DataType.IdBitrate bitrate);

        void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentId);

        void onAudioStreamSwitched(DataType.IdLanguage stream);

        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void onDeubgModeChanged(boolean debug);

        void onBufferStateChanged(boolean buffering);

        void onVideoSizeChanged(int width, int height);

        void onConnectionChanged(MediaConnection connection, boolean enabled);

        void onConnectionStatusUpdated();

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onReset(boolean fromUser);

        void onRelease(boolean fromUser);
    }
}
