/*
 * Plays PCM audio through a streaming AudioTrack fed by two background threads. init builds the
 * track from the channel, bit-depth and rate settings, and it must run before play, because every
 * other call does nothing while no track exists. play starts a writer thread, which pulls samples
 * through the listener's read callback and pushes them into the track. It also starts a position
 * thread, which polls the playback head and reports times back to the listener. stop joins both
 * threads before it releases the track, and the track and position counters are shared with those
 * threads.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class NeuAudioPlayer {
    public static final String TAG = "NeuAudioPlayer";
    private AudioTrack mAudioTrack = null;
    private int mChannels = 2;
    private int mBitsPerSample = 16;
    private int mSampleRate = 44100;
    private int mFrameSize = 0;
    private int mBufferBytes = 0;
    private long mPlayedFrames = 0;
    private long mWrapAroundFrames = 0;
    private long mCurrentPosition = 0;
    private long mNextPosition = 0;
    /**
     * A value of -1 means no volume has been set yet; init applies the stored pair only when
     * either value is at least about zero (tolerance -0.0001).
     */
    private float mLeftVolume = -1.0f;
    private float mRightVolume = -1.0f;
    private OnNeuAudioPlayerListener mPlayerListener = null;
    /**
     * The listener fills mSampleBuffer, and mRemainBuffer holds the tail of a partial write, which
     * is sent before any new data is read.
     */
    private byte[] mSampleBuffer = new byte[64 * 1024];
    private byte[] mRemainBuffer = new byte[64 * 1024];
    private WriteDataThread mWriteDataThread = null;
    private UpdatePositionThread mUpdatePositionThread = null;
    private boolean mIsPlaying = false;
    private boolean mIsPaused = false;

    // Callback interface
    public interface OnNeuAudioPlayerListener {
        /**
         * Returns the number of bytes placed in sampleBuffer; zero or a negative value means
         * nothing was written, and the writer thread then sleeps 5 ms.
         */
        int onNeuAudioPlayerReadAudioSample(byte[] sampleBuffer);
        /**
         * Both values come from Util.ConvertFrame2Time, for the played frame count and for that
         * count plus 1024.
         */
        void onNeuAudioPlayerUpdatePosition(long current, long next);
    }

    // Internal thread class
    private class MyThread extends Thread {
        /**
         * Set before the thread starts and cleared by stopAndWait; the run loops poll it through
         * the synchronized isRunning, so the change is seen across threads.
         */
        private boolean mIsRunning = false;

        public MyThread() {
            super();
        }

        @Override
        public synchronized void start() {
            mIsRunning = true;
            super.start();
        }

        public synchronized boolean isRunning() {
            return mIsRunning;
        }

        /**
         * Clears the flag, then joins; the loop finishes its current pass, including a sleep of up
         * to 5 ms, before join returns.
         */
        public void stopAndWait() {
            synchronized (this) {
                mIsRunning = false;
            }

            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Write PCM data thread class
    private class WriteDataThread extends MyThread {
        private NeuAudioPlayer  mPlayer = null;

        public WriteDataThread(NeuAudioPlayer player) {
            super();
            mPlayer = player;
            setName("WriteData Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onWriteData();
        }
    }

    // Update position thread class
    private class UpdatePositionThread extends MyThread {
        private NeuAudioPlayer  mPlayer = null;

        public UpdatePositionThread(NeuAudioPlayer player) {
            super();
            mPlayer = player;
            setName("UpdatePosition Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onUpdatePosition();
        }
    }
    // Set listener
    public void setListener(OnNeuAudioPlayerListener listener) {
        mPlayerListener = listener;
    }

    // Constructor
    public NeuAudioPlayer(int channels, int bitsPerSample, int sampleRate) {
        // Zero selects a default: 2 channels, 16 bits, or the device's native output rate for the
        // music stream.
        mChannels = (channels == 0) ? 2 : channels;
        mBitsPerSample = (bitsPerSample == 0) ? 16 : bitsPerSample;
        mSampleRate = (sampleRate == 0) ? AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) : sampleRate;
        mWriteDataThread = null;
    }

    /**
     * Any depth other than 16 maps to 8-bit and any channel count other than 2 maps to mono, while
     * mFrameSize uses the stored values: stereo 16-bit gives 2 * 2 = 4 bytes. The buffer is four
     * times the minimum, so 14144 becomes 56576. Returns false when the AudioTrack constructor
     * throws IllegalArgumentException.
     */
    public boolean init() {
        // Get attributes
        int audioFormat = (mBitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int channelMask = (mChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferBytes = AudioTrack.getMinBufferSize(mSampleRate, channelMask, audioFormat);
        mFrameSize = mChannels * (mBitsPerSample / 8);
        mBufferBytes = minBufferBytes * 4;
        mPlayedFrames = 0;
        mWrapAroundFrames = 0;
        mCurrentPosition = 0;
        mNextPosition = 0;
        mIsPlaying = false;
        mIsPaused = false;

        // Create AudioTrack object
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelMask, audioFormat, mBufferBytes, AudioTrack.MODE_STREAM);
            if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001) {
                mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
            }
        }
        catch (java.lang.IllegalArgumentException e) {
            mAudioTrack = null;
        }
        return (mAudioTrack != null);
    }

    public int getChannels() {
        return mChannels;
    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getFrameSize() {
        return mFrameSize;
    }

    public int getBufferBytes() {
        return mBufferBytes;
    }

    /**
     * Without a track the pair is stored and applied by the next init, which also holds after stop
     * has released the track.
     */
    public void setVolume(float left, float right) {
        if (mAudioTrack == null) {
            mLeftVolume = left;
            mRightVolume = right;
        }
        else {
            mAudioTrack.setStereoVolume(left, right);
        }
    }

    /**
     * Returns -1 when there is no track, otherwise the AudioTrack.write result: bytes written or a
     * negative error code.
     */
    public int write(byte[] data, int offset, int count) {
        return (mAudioTrack == null) ? -1 : mAudioTrack.write(data, offset, count);
    }

    /**
     * The threads are created only when absent, so play after pause just resumes the track; pause
     * leaves both threads running, idle because the play state is not PLAYING.
     */
    public void play() {
        if (mAudioTrack != null && !mIsPlaying) {
            if (mWriteDataThread == null) {
                mWriteDataThread = new WriteDataThread(this);
                mWriteDataThread.start();
            }
            if (mUpdatePositionThread == null) {
                mUpdatePositionThread = new UpdatePositionThread(this);
                mUpdatePositionThread.start();
            }
            mAudioTrack.play();
            mIsPlaying = true;
            mIsPaused = false;
        }
    }

    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            mIsPlaying = false;
            mIsPaused = true;
        }
    }

    /**
     * The threads are joined before mAudioTrack is set to null, because both loops call
     * getPlayState on it every pass. mWrapAroundFrames and mNextPosition are reset only by init.
     */
    public void stop() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }

        if (mWriteDataThread != null) {
            mWriteDataThread.stopAndWait();
            mWriteDataThread = null;
        }

        if (mUpdatePositionThread != null) {
            mUpdatePositionThread.stopAndWait();
            mUpdatePositionThread = null;
        }

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        mPlayedFrames = 0;
        mCurrentPosition = 0;
        mIsPlaying = false;
        mIsPaused = false;
        NLog.d(TAG, "NeuAudioPlayer - stop.");
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isStopped() {
        return (mAudioTrack == null);
    }

    /**
     * Scales the stored rate by speed, so 44100 * 1.5 gives 66150 Hz. When Util.isDoubleEqual
     * reports speed equal to 1.0, the stored rate is passed unchanged rather than the truncated
     * product. Returns the setPlaybackRate result, or -1 without a track.
     */
    public int setPlaybackSpeed(double speed) {
        if (mAudioTrack == null) {
            return -1;
        }
        int nSampleRate = (int)(mSampleRate*speed);
        int nRatio = (Util.isDoubleEqual(speed, 1.0))?mSampleRate:nSampleRate;
        int nResult = mAudioTrack.setPlaybackRate(nRatio);
        NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", speed, nRatio));
        return nResult;
    }

    /**
     * Works only while the track is playing, and leftover bytes take priority over a new read. If
     * 4096 bytes are read and 3000 are written, the other 1096 move to mRemainBuffer and go first
     * on the next pass. Only a complete write skips the 5 ms sleep, so the next chunk is fetched
     * at once.
     */
    public void onWriteData() {
        boolean needSleep = false;
        int remainBytes = 0;

        while (mWriteDataThread.isRunning()) {
            needSleep = true;
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

                // Check remain buffer first
                int byteCount = remainBytes;
                if (remainBytes > 0) {
                    System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, remainBytes);
                    remainBytes = 0;
                }

                // Read sample buffer and write to AudioTrack if there are no remain buffer
                else {
                    byteCount = mPlayerListener.onNeuAudioPlayerReadAudioSample(mSampleBuffer);
                }

                // Check bytes read
                if (byteCount > 0) {

                    // Write sample buffer to AudioTrack
                    int bytesWritten = write(mSampleBuffer, 0, byteCount);
                    // A negative result drops this chunk; it is not retried.
                    if (bytesWritten < 0) {
                        NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", bytesWritten));
                    }
                    else if (bytesWritten < byteCount) {
                        if (bytesWritten >= 0) {
                            remainBytes = byteCount - bytesWritten;
                            System.arraycopy(mSampleBuffer, bytesWritten, mRemainBuffer, 0, remainBytes);
                        }
                        NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", bytesWritten, byteCount));
                    }
                    else if (bytesWritten == byteCount) {
                        needSleep = false;
                    }
                    else {
                        NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", bytesWritten));
                    }
                }
            }

            if (needSleep) {
                Util.msleep(5);
            }
        }
        NLog.d(TAG, "onWriteData - exit.");
    }

    /**
     * Polls every 2 ms while the track is playing. The first reading only sets the baseline
     * (lastPosition starts at -1), and later readings are reported only when the head has moved
     * forward.
     */
    public void onUpdatePosition() {
        long lastPosition = -1;
        while (mUpdatePositionThread.isRunning()) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                long position = mAudioTrack.getPlaybackHeadPosition();
                if (Util.IsInt32WrapAround(position, lastPosition)) {
                    // Each detected wrap adds 2^31 = 2147483648 frames to the running offset added
                    // to the head position.
                    mWrapAroundFrames += (1L<<31);
                    NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
                }
                if (lastPosition >= 0 && position > lastPosition) {
                    mPlayedFrames = mWrapAroundFrames + position;
                    mCurrentPosition = Util.ConvertFrame2Time(mPlayedFrames, mSampleRate);
                    // 1024 frames ahead, which at 44100 Hz is about 23.2 ms of audio.
                    mNextPosition = Util.ConvertFrame2Time(mPlayedFrames + 1024, mSampleRate);
                    if (mPlayerListener != null) {
                        mPlayerListener.onNeuAudioPlayerUpdatePosition(mCurrentPosition, mNextPosition);
                    }
                }
                lastPosition = position;
            }
            Util.msleep(2);
        }
        NLog.d(TAG, "onUpdatePosition - exit.");
    }

}
