/*
 * Wraps one native engine context, named by the id from createContext, and turns the engine's
 * key-value events into typed listener calls. Commands pass straight to jni_* functions with that
 * id. Playing state, volume, surface and screen-on flags are also kept here, so they can be
 * reapplied when audio opens or the surface changes. Events are posted to a Handler and decoded in
 * dispatchEvent on its Looper, so listeners never run on the engine thread. The engine does not
 * play audio itself: an audio format event opens a NeuAudioPlayer that pulls PCM from the engine
 * and feeds the clock back. release must come last.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java face of the native engine: one engine context per instance. Commands go to the jni_*
 * functions; the engine's events arrive through onEventHandler on any thread and are handed to
 * the listeners on the Looper of the thread that built the player, or the main Looper.
 */
public class NeuMediaPlayer extends LibNeuPlayer {

    /*
     * Event types raised by the engine, with the keys of their "k=v;..." information. The engine
     * (stubs/native/neuplayer.c for the stand-in) uses the same list.
     */
    static final int EVENT_PREPARED = 1;
    static final int EVENT_BUFFERING_UPDATE = 2;        // percent
    static final int EVENT_COMPLETION = 3;
    static final int EVENT_VIDEO_SIZE_CHANGED = 4;      // width, height
    static final int EVENT_SEEK_COMPLETE = 5;
    /**
     * Values are bitrate ids; dispatchEvent passes them as the listener's newIndex and oldIndex.
     */
    static final int EVENT_BITRATE_CHANGED = 6;         // new, old (bitrate ids)
    static final int EVENT_SEEK_RANGE_CHANGED = 7;      // begin, end (ms)
    static final int EVENT_CLOSED_CAPTION_DETECTED = 8;
    static final int EVENT_CLOSED_CAPTION_TEXT = 9;     // size, text (hex of UTF-8)
    static final int EVENT_ID3 = 10;                    // offset, pts, data (hex)
    static final int EVENT_CODEC_INFORMATION = 11;      // any keys
    static final int EVENT_ERROR = 12;                  // what, extra, message
    static final int EVENT_DOWNLOAD_ERROR = 13;         // m3u8, ts, key, description
    /**
     * The tag key may appear several times in one event; each occurrence is one tag line.
     */
    static final int EVENT_UNKNOWN_TAG = 14;            // sequence, tag (repeated, hex of UTF-8)
    /**
     * Not passed to any listener; it opens the local audio output.
     */
    static final int EVENT_AUDIO_FORMAT = 15;           // rate, bits, channels

    public interface OnPreparedListener {
        void onPrepared(NeuMediaPlayer np);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NeuMediaPlayer np, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(NeuMediaPlayer np);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuMediaPlayer np, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(NeuMediaPlayer np);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuMediaPlayer np, int newIndex, int oldIndex);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuMediaPlayer np, long start, long end);
    }

    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDectected(NeuMediaPlayer np);
    }

    public interface OnClosedCaptionTextListener {
        void onClosedCaptionText(NeuMediaPlayer np, String text, int size);
    }

    public interface OnID3DataStreamListener {
        /**
         * timeStamp is the pts narrowed to int; the packet holds the full value.
         */
        void onID3Parsed(NeuMediaPlayer np, int timeStamp, TS_PES_Packet tspBuffer, int packetSize);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuMediaPlayer np);
    }

    public interface OnErrorListener {
        boolean onError(NeuMediaPlayer np, int what, int extra, String message);

        boolean onDownloadError(NeuMediaPlayer np, DataType.DownloadError error);
    }

    /**
     * The engine context id passed to every jni call and used by the audio callbacks.
     */
    private final int mId;
    /**
     * Bound to the building thread's Looper; all listener calls run there.
     */
    private final Handler mEventHandler;
    /**
     * Also checked when a queued event is handled, which drops events posted after release cleared
     * the queue.
     */
    private boolean mReleased;
    /**
     * Set by start and cleared by pause, stop, release and the completion event; it decides
     * whether a newly opened audio output starts and whether the screen stays on.
     */
    private boolean mPlaying;

    private SurfaceHolder mSurfaceHolder;
    private boolean mScreenOnWhilePlaying;
    private double mPlaybackSpeed = 1.0;
    /**
     * Kept so that an audio output opened later starts with the last volume set.
     */
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;
    private NeuAudioPlayer mAudioPlayer;

    /**
     * Reused by getSeekRange on every call, as are the video size and player info below.
     */
    private final DataType.SeekRange mSeekRange = new DataType.SeekRange(0L, 0L);
    private final DataType.VideoSize mVideoSize = new DataType.VideoSize();
    private final DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();
    /**
     * Accumulates across codec information events; a key reported again overwrites its value, and
     * insertion order is kept for display.
     */
    private final Map<String, String> mInformations = new LinkedHashMap<String, String>();

    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBitrateChangedListener mOnBitrateChangedListener;
    private OnSeekRangeChangedListener mOnSeekRangeChangedListener;
    private OnClosedCaptionDetectedListener mOnClosedCaptionDetectedListener;
    private OnClosedCaptionTextListener mOnClosedCaptionTextListener;
    private OnID3DataStreamListener mOnID3DataStreamListener;
    private OnCodecInformationListener mOnCodecInformationListener;
    private OnErrorListener mOnErrorListener;
    private NeuPlayer.OnUnKnownTagListener mOnUnKnownTagListener;

    public NeuMediaPlayer() {
        // A thread without a Looper, such as a worker, falls back to the main thread for events.
        Looper looper = Looper.myLooper();
        if (looper == null)
            looper = Looper.getMainLooper();
        mEventHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                @SuppressWarnings("unchecked")
                final ArrayList<DataType.KeyValue> info = (ArrayList<DataType.KeyValue>) msg.obj;
                if (!mReleased)
                    dispatchEvent(msg.what, info);
                return true;
            }
        });
        // The context is created last, after the handler exists, so an event raised as soon as the
        // context opens can already be queued.
        mId = createContext();
    }

    /**
     * Runs on the engine's thread: the event is only queued here.
     */
    @Override
    protected void onEventHandler(int uEventType, ArrayList<DataType.KeyValue> arrExtraInfo) {
        // The type becomes msg.what and the list msg.obj, read back in the Handler callback;
        // nothing is decoded on the engine thread.
        mEventHandler.obtainMessage(uEventType, arrExtraInfo).sendToTarget();
    }

    private void dispatchEvent(int type, ArrayList<DataType.KeyValue> info) {
        switch (type) {
            case EVENT_PREPARED:
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(this);
                break;
            case EVENT_BUFFERING_UPDATE:
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(this, intValue(info, "percent"));
                break;
            case EVENT_COMPLETION:
                // Completion clears the playing flag before the listener runs, so isPlaying is
                // already false inside it and the screen may turn off.
                mPlaying = false;
                updateSurfaceScreenOn();
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(this);
                break;
            case EVENT_VIDEO_SIZE_CHANGED:
                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, intValue(info, "width"), intValue(info, "height"));
                break;
            case EVENT_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(this);
                break;
            case EVENT_BITRATE_CHANGED:
                if (mOnBitrateChangedListener != null)
                    mOnBitrateChangedListener.onBitrateChanged(this, intValue(info, "new"), intValue(info, "old"));
                break;
            case EVENT_SEEK_RANGE_CHANGED:
                if (mOnSeekRangeChangedListener != null)
                    mOnSeekRangeChangedListener.onSeekRangeChanged(this, longValue(info, "begin"), longValue(info, "end"));
                break;
            case EVENT_CLOSED_CAPTION_DETECTED:
                if (mOnClosedCaptionDetectedListener != null)
                    mOnClosedCaptionDetectedListener.onClosedCaptionDectected(this);
                break;
            case EVENT_CLOSED_CAPTION_TEXT:
                if (mOnClosedCaptionTextListener != null)
                    mOnClosedCaptionTextListener.onClosedCaptionText(this, hexText(Util.findKeyValue(info, "text")), intValue(info, "size"));
                break;
            case EVENT_ID3:
                if (mOnID3DataStreamListener != null) {
                    final byte[] data = Util.fromHexString(Util.findKeyValue(info, "data"));
                    final long pts = longValue(info, "pts");
                    // The pts is narrowed to int for the timestamp argument, while the packet
                    // keeps the long; packetSize is the decoded byte count.
                    mOnID3DataStreamListener.onID3Parsed(this, (int) pts, new TS_PES_Packet(longValue(info, "offset"), pts, data), data.length);
                }
                break;
            case EVENT_CODEC_INFORMATION:
                // The information is stored before the listener runs, so getInformations inside it
                // already includes this event's keys.
                for (DataType.KeyValue kv : info)
                    mInformations.put(kv.key, kv.value);
                if (mOnCodecInformationListener != null)
                    mOnCodecInformationListener.onCodecInformationReady(this);
                break;
            case EVENT_ERROR:
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(this, intValue(info, "what"), intValue(info, "extra"), Util.findKeyValue(info, "message"));
                break;
            case EVENT_DOWNLOAD_ERROR:
                // Download errors use the same listener as other errors, but only its
                // onDownloadError is called.
                if (mOnErrorListener != null) {
                    final DataType.DownloadError error = new DataType.DownloadError();
                    error.m3u8Count = intValue(info, "m3u8");
                    error.tsCount = intValue(info, "ts");
                    error.keyCount = intValue(info, "key");
                    error.description = Util.findKeyValue(info, "description");
                    mOnErrorListener.onDownloadError(this, error);
                }
                break;
            case EVENT_UNKNOWN_TAG:
                if (mOnUnKnownTagListener != null) {
                    final DataType.UnKnownTag tag = new DataType.UnKnownTag();
                    tag.sequenceIndex = longValue(info, "sequence");
                    tag.tags = new ArrayList<String>();
                    // Every tag entry is collected in order; the sequence entry is read
                    // separately, and other keys are skipped.
                    for (DataType.KeyValue kv : info)
                        if ("tag".equals(kv.key))
                            tag.tags.add(hexText(kv.value));
                    mOnUnKnownTagListener.onUnknownTag(tag);
                }
                break;
            case EVENT_AUDIO_FORMAT:
                // Each audio format event replaces the current audio output with a new one built
                // for the new format.
                openAudio(intValue(info, "rate"), intValue(info, "bits"), intValue(info, "channels"));
                break;
            default:
                break;
        }
    }

    private static int intValue(ArrayList<DataType.KeyValue> info, String key) {
        return Util.String2int(Util.findKeyValue(info, key));
    }

    private static String hexText(String hex) {
        // Hex is decoded to bytes first, then the bytes as UTF-8, so multi-byte characters survive
        // the event's text format.
        return new String(Util.fromHexString(hex), StandardCharsets.UTF_8);
    }

    private static long longValue(ArrayList<DataType.KeyValue> info, String key) {
        final String value = Util.findKeyValue(info, key);
        // An empty value gives 0 without calling String2long; intValue passes any value to
        // String2int unchanged.
        return value.isEmpty() ? 0L : Util.String2long(value);
    }

    /**
     * The engine decodes the audio; its PCM samples are played here and the audio clock is handed
     * back to the engine, which paces the video by it.
     */
    private void openAudio(int sampleRate, int bitsPerSample, int channels) {
        // Any earlier output is stopped first, so only one output ever pulls samples from the
        // engine.
        closeAudio();
        final NeuAudioPlayer audioPlayer = new NeuAudioPlayer(channels, bitsPerSample, sampleRate);
        // Volume, and below it the play state, are taken from the fields, so calls made before the
        // format event still apply.
        audioPlayer.setVolume(mLeftVolume, mRightVolume);
        audioPlayer.setListener(new NeuAudioPlayer.OnNeuAudioPlayerListener() {
            @Override
            public int onNeuAudioPlayerReadAudioSample(byte[] sampleBuffer) {
                // Each buffer the audio player needs is read from the engine context by id.
                return jni_readAudioSample(mId, sampleBuffer);
            }

            @Override
            public void onNeuAudioPlayerUpdatePosition(long current, long next) {
                jni_updatePlayerPosition(mId, current, next);
            }
        });
        // If init fails, the output is dropped and the engine is not told a format, so no audio
        // plays.
        if (audioPlayer.init()) {
            // The format told to the engine is read back from the audio player rather than taken
            // from the event's values.
            jni_setAudioFormat(mId, audioPlayer.getSampleRate(), audioPlayer.getBitsPerSample(), audioPlayer.getChannels());
            mAudioPlayer = audioPlayer;
            // An output opened while paused waits for start to play it.
            if (mPlaying)
                audioPlayer.play();
        }
    }

    private void closeAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer = null;
        }
    }

    /**
     * 0 lets the engine choose, 2 forces software decoding.
     */
    public void setDecodeMode(int decodeMode) {
        jni_setDecodeMode(mId, decodeMode);
    }

    /**
     * A copy of the codec information the engine reported so far.
     */
    public Map<String, String> getInformations() {
        // A copy, so the caller's map doesn't change as new events arrive and can't alter the
        // stored one.
        return new LinkedHashMap<String, String>(mInformations);
    }

    public void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // A null holder detaches the surface from the engine.
        jni_setVideoSurface(mId, holder != null ? holder.getSurface() : null);
        // Reapplied so that the new holder gets the current keep-screen-on state.
        updateSurfaceScreenOn();
    }

    /**
     * Replaces the HTTP headers sent with every request of the stream, then hands the source to
     * the engine.
     */
    public void setDataSource(String path, DataType.SourceType sourceType, Map<String, String> headers) {
        // Headers from any earlier source are removed first, so passing null or an empty map sends
        // none.
        jni_removeHttpHeaders(mId);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                jni_setHttpHeader(mId, header.getKey(), header.getValue());
        }
        // The source type goes as the engine's filter.
        jni_setDataSource(mId, path, sourceType.ordinal());
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        // The screen stays on only while the flag is set and the player is playing; without a
        // holder nothing happens, and the next setDisplay applies it.
        if (mSurfaceHolder != null)
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mPlaying);
    }

    public void prepareAsync() {
        jni_prepare(mId);
    }

    public void start() {
        jni_play(mId);
        mPlaying = true;
        // An audio output that is already open resumes with the engine; one opened later starts
        // from the flag.
        if (mAudioPlayer != null)
            mAudioPlayer.play();
        updateSurfaceScreenOn();
    }

    public void pause() {
        jni_pause(mId);
        // Pausing keeps the audio output open, unlike stop, so start can resume it with the same
        // format.
        mPlaying = false;
        if (mAudioPlayer != null)
            mAudioPlayer.pause();
        updateSurfaceScreenOn();
    }

    public void stop() {
        jni_stop(mId);
        mPlaying = false;
        // Stop closes the audio output outright rather than pausing it; the next audio format
        // event opens a new one.
        closeAudio();
        updateSurfaceScreenOn();
    }

    /**
     * Closes the engine context; events still queued are dropped and the player cannot be used
     * again.
     */
    public void release() {
        // Repeat calls do nothing.
        if (!mReleased) {
            mReleased = true;
            mPlaying = false;
            closeAudio();
            // Screen-on is cleared while the holder is still set, and only then is the holder
            // dropped.
            updateSurfaceScreenOn();
            mSurfaceHolder = null;
            closeContext(mId);
            mEventHandler.removeCallbacksAndMessages(null);
        }
    }

    public long getCurrentPosition() {
        // Position and duration come from the engine on each call, with nothing cached here.
        return jni_getCurrentPosition(mId);
    }

    public long getDuration() {
        return jni_getDuration(mId);
    }

    public DataType.VideoSize getVideoSize() {
        // Fills the reused size object in place; a kept reference changes on the next call.
        getVideoSize(mId, mVideoSize);
        return mVideoSize;
    }

    public boolean isLive() {
        return jni_isLive(mId);
    }

    public boolean isMbr() {
        return jni_isMbr(mId);
    }

    public boolean isPlaying() {
        // Also false once the engine reports the end, even before the completion event has been
        // handled.
        return mPlaying && !jni_isEnded(mId);
    }

    public void setKeyRedirect(String url, byte[] key) {
        jni_setKeyRedirect(mId, url, key);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // Stored even without an audio output, so the next one opened uses these values.
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mAudioPlayer != null)
            mAudioPlayer.setVolume(leftVolume, rightVolume);
    }

    public void seekTo(long msec) {
        jni_seekTo(mId, msec);
    }

    /**
     * The engine has no speed control: the value is only kept.
     */
    public void setPlaybackSpeed(double speed) {
        mPlaybackSpeed = speed;
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    /**
     * The same instance is refreshed and returned on every call.
     */
    public DataType.SeekRange getSeekRange() {
        getSeekRange(mId, mSeekRange);
        return mSeekRange;
    }

    public void setCookieManager(int globalId) {
        jni_setCookieManager(mId, globalId);
    }

    public static void releaseCookieManager(int globalId) {
        jni_releaseCookieManager(globalId);
    }

    /**
     * Units are kilobits per second, unlike the bits per second of IdBitrate.
     */
    public void setBandwidthRange(int minKbps, int maxKbps) {
        jni_setBandwidthRange(mId, minKbps, maxKbps);
    }

    public void setDefaultBitrate(int kbps) {
        jni_setDefaultBitrate(mId, kbps);
    }

    public void setDefaultLanguage(String language) {
        jni_setDefaultLanguage(mId, language);
    }

    public boolean hasClosedCaption() {
        return jni_hasClosedCaption(mId);
    }

    public void selectClosedCaption(int channel) {
        jni_selectClosedCaption(mId, channel);
    }

    public int closedCaptionChannel() {
        return jni_closedCaptionChannel(mId);
    }

    public List<DataType.IdBitrate> getBitrates() {
        return getBitrates(mId);
    }

    public int getBitrateId() {
        return jni_getBitrateId(mId);
    }

    public void switchBitrate(int id) {
        jni_switchBitrate(mId, id);
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return getAudioStreams(mId);
    }

    public int getAudioStreamId() {
        return jni_getAudioStreamId(mId);
    }

    public void switchAudioStream(int id) {
        jni_switchAudioStream(mId, id);
    }

    public DataType.PlayerInfo getPlayerInfo() {
        jni_getPlayerInfo(mId, mPlayerInfo);
        return mPlayerInfo;
    }

    /**
     * The last frame shown, as ARGB pixels from the engine; null when there is none.
     */
    public Bitmap getDisplayFrame() {
        // The engine writes the width into size[0] and the height into size[1]; a null array or a
        // side that is not positive gives null.
        final int[] size = new int[2];
        final int[] pixels = jni_getDisplayFrame(mId, size);
        if (pixels == null || size[0] <= 0 || size[1] <= 0)
            return null;
        return Bitmap.createBitmap(pixels, size[0], size[1], Bitmap.Config.ARGB_8888);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mOnBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mOnSeekRangeChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mOnClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener) {
        mOnClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mOnID3DataStreamListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mOnCodecInformationListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mOnUnKnownTagListener = listener;
    }
}
