/*
 * Wraps a UniformPlayer behind a media-player style API, adding player-type selection, deferred
 * seeking, screen-on handling and forwarding of captions, ID3 data and unknown tags. setDataSource
 * resolves the player type and creates the inner player. prepareAsync then pushes the stored
 * source, surface and internal listeners to it and starts preparation. Seeks made before the first
 * prepared callback are held in mSeekPosition and applied once preparation completes, and a
 * start() made before then is replayed through mPlayerState. While playing an HLS source, a
 * Handler task reads the position every 50 ms to drive the caption renderer.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.garlavo.media.core.DataType.DownloadError;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.PlayerInfo;
import com.garlavo.media.core.DataType.PlayerState;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.DataType.SourceType;
import com.garlavo.media.core.DataType.UnKnownTag;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class NeuPlayer {

	public static final String TAG = "NeuPlayer";
	public static final String VERSION = "4.1120";
	
	public static void test(Context context, int baseAddr) {
		String lib_path = LibNeuPlayer.getDataPath();
		LibNeuPlayer.jni_test(baseAddr, lib_path);	
	}

	public static boolean loadLibrary(Context context) {		
		return LibNeuPlayer.loadLibrary(context);
	}
	
	/**
	 * Logs the version, then initializes the native layer with the OS API level and library path,
	 * returning the native result.
	 */
	public static boolean init() {
		NLog.d(TAG, "NeuPlayer Version : " + VERSION);
		return LibNeuPlayer.jni_init(Build.VERSION.SDK_INT, LibNeuPlayer.getLibPath());
	}

	public static void term() {
		LibNeuPlayer.jni_term();
	}

	public static void setLogLevel(int level) {
		LibNeuPlayer.jniSetLogLevel(level);
	}

	public static void clearGlobalCookies() {
		LibNeuPlayer.jni_clearGlobalCookies();
	}

	/**
	 * Stays Auto until the first setDataSource resolves it; the AbstractPlayer constructor fixes
	 * it to Extended instead.
	 */
	private PlayerType mPlayerType = PlayerType.Auto;
	SourceType mSourceType = SourceType.HLS;

	public NeuPlayer() {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);

		mPlayerType = PlayerType.Auto;
	}

	/**
	 * Unlike the no-argument constructor, this also sets the NLog level to 4.
	 */
	public NeuPlayer(PlayerType playerType) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);

		mPlayerType = playerType;

		NLog.setLevel(4);
	}

	/**
	 * The supplied player is kept in mAbstractPlayer and handed to UniformPlayer.createPlayer when
	 * setDataSource runs.
	 */
	public NeuPlayer(AbstractPlayer absPlayer) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);

		mPlayerType = PlayerType.Extended;
		mAbstractPlayer = absPlayer;

		NLog.setLevel(4);
	}

	/**
	 * Adds mp_version to the map returned by the inner player by calling put on it, so that map
	 * must be modifiable.
	 */
	public Map<String, String> getInformations() {
		Map<String, String> infos = mMediaPlayer.getInformations();
		infos.put("mp_version", VERSION);
		return infos;
	}

	public void setCookieManager(int manager) {
		mMediaPlayer.setCookieManager(manager);
	}

	public static void releaseCookieManager(int manager) {
		UniformPlayer.releaseCookieManager(manager);
	}

	private AbstractPlayer mAbstractPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	UniformPlayer mMediaPlayer = null;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so mUpdatePosition runs
	 * on that thread.
	 */
	Handler mHandler = new Handler();
	OnPreparedListener mPreparedListener = null;
	OnID3DataStreamListener mID3DataStreamListener = null;
	DoubleClickManager mDoubleClickManager = new DoubleClickManager();

	/**
	 * Source and headers are only stored here; the inner player receives them in prepareAsync.
	 */
	private String mDataSource = "";
	private Map<String, String> mHeaders = null;

	/**
	 * Records source, headers and type, and creates the inner player at once; prepareAsync must
	 * follow before anything is loaded.
	 */
	public void setDataSource(String dataSource, SourceType dataSourceType, Map<String, String> headers) {

		this.mDataSource = dataSource;
		this.mHeaders = headers;
		this.mSourceType = dataSourceType;
		// Auto is resolved on the first call only: OTHER becomes Native, and anything else,
		// including OFFLINE_MP4, becomes GarlaVoAuto. Later calls keep that resolved type.
		if (this.mPlayerType == PlayerType.Auto) {
			if (this.mSourceType == SourceType.OTHER) {
				this.mPlayerType = PlayerType.Native;
			} else {
				this.mPlayerType = PlayerType.GarlaVoAuto;
			}
		}

		String playerTypeDesc = "NeuPlayer Infomation - OS Version : " + Build.VERSION.SDK_INT;
		playerTypeDesc += ", CPU : " + Build.CPU_ABI;
		playerTypeDesc += ", SourceType : " + mSourceType.toString();
		playerTypeDesc += ", PlayerType : " + mPlayerType.toString();

		mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);

		NLog.w(TAG, playerTypeDesc);
	}

	/**
	 * Classifies the URL: HLS when Util accepts it as HLS, otherwise OFFLINE_MP4 when it passes
	 * the offline MP4 check, otherwise OTHER. For example, a URL that fails the HLS test but
	 * passes the offline check becomes OFFLINE_MP4, which an Auto player then resolves to
	 * GarlaVoAuto.
	 */
	public void setDataSource(String dataSource, Map<String, String> headers) {

		SourceType dataSourceType = SourceType.HLS;
		if (!Util.isHLSDataSource(dataSource)) {
			dataSourceType = SourceType.OTHER;
		}

		if (dataSourceType == SourceType.OTHER && Util.isOfflineMP4DataSource(dataSource)) {
			dataSourceType = SourceType.OFFLINE_MP4;
		}

		setDataSource(dataSource, dataSourceType, headers);
	}

	public void setDataSource(String dataSource) {
		setDataSource(dataSource, null);
	}

	/**
	 * For null, stayAwake(false) runs while the old holder is still stored, so keep-screen-on is
	 * cleared on that old surface before it is dropped.
	 */
	public void setDisplay(SurfaceHolder holder) {
		if (holder == null) {
			stayAwake(false);
			mSurfaceHolder = holder;
		} else {
			mSurfaceHolder = holder;
			updateSurfaceScreenOn();
		}
	}

	ClosedCaptionRender mCCRender = null;

	public void setClosedCaptionRender(ClosedCaptionRender ccRender) {
		mCCRender = ccRender;
	}

	/**
	 * Tracks the last call made to start, pause or stop, not the inner player's actual state;
	 * onPrepared reads it to replay a start.
	 */
	private PlayerState mPlayerState = PlayerState.Stopped;
	/**
	 * Cleared in prepareAsync and set in the internal onPrepared; while false, seekTo only records
	 * the target.
	 */
	boolean mIsFirstPrepared = false;

	private boolean mStayAwake = false;
	private boolean mScreenOnWhilePlaying = false;

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * The screen stays on only when both the caller's preference and the playing flag are true.
	 * For example, setScreenOnWhilePlaying(true) while paused keeps it off until start().
	 */
	private void updateSurfaceScreenOn() {
		boolean screenOn = mScreenOnWhilePlaying && mStayAwake;
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(screenOn);
		}
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public interface OnPreparedListener {
		void onPrepared(NeuPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(NeuPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(NeuPlayer mp, int width, int height);
	}

	public interface OnErrorListener {
		void onError(NeuPlayer mp, int what, int playerErrorCode, String msg);

		boolean onDownloadError(NeuPlayer mp, DownloadError downloadError);
	}

	public interface OnBitrateChangedListener {
		void onBitrateChanged(NeuPlayer mp, int avgBitR);
	}

	public interface OnSeekRangeChangedListener {
		void onSeekRangeChanged(NeuPlayer mp, SeekRange seekRange);
	}

	public interface OnSeekCompletedListener {
		void onSeekCompleted(NeuPlayer mp);
	}

	public interface OnClosedCaptionDetectedListener {
		void onClosedCaptionDetected(NeuPlayer mp, boolean hasCC);

		void onClosedCaptionDetected(NeuPlayer mp, int cc_index, boolean hasCC);
	}

	public interface OnID3DataStreamListener {
		void onID3DataStream(NeuPlayer mp, long offset, long pts, byte[] data, int data_len);
	}

	public interface OnUnKnownTagListener {
		void onUnknownTag(UnKnownTag tag);
	}

	public interface OnDoubleClickManagerListener {
		void onID3DataStream(byte[] data, int data_len, long pts);

		void onUnknownTag(UnKnownTag tag);
	}

	public interface OnClosedCaptionTextListener {
		void onClosedCaptionText(NeuPlayer mp, int channel, long timeMS, String text);

		void onClosedCaptionReset(NeuPlayer mp);
	}

	public interface OnBufferingStatusListener {
		void onBufferingStatus(NeuPlayer mp, boolean buffering);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(NeuPlayer mp, int percent);
	}

	public interface OnCreateSurfaceViewListener {
		void onCreateSurfaceView(NeuPlayer mp);
	}

	public interface OnCodecInformationListener {
		void onCodecInformationReady(NeuPlayer mp);
	}

	public interface OnReadyToPlayListener {
		boolean onReadyToPlay(NeuPlayer mp);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(listener);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mMediaPlayer.setOnVideoSizeChangedListener(listener);
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(listener);
	}

	public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
		mMediaPlayer.setOnBitrateChangedListener(listener);
	}

	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
		mMediaPlayer.setOnSeekRangeChangedListener(listener);
	}

	public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
		mMediaPlayer.setOnSeekCompletedListener(listener);
	}

	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
		mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
	}

	public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
		mID3DataStreamListener = listener;
	}

	public void setOnCodecInformationListener(OnCodecInformationListener listener) {
		mMediaPlayer.setOnCodecInformationListener(listener);
	}

	public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
		mMediaPlayer.setOnBufferingStatusListener(listener);
	}

	/**
	 * Gates only the forwarding of unknown tags to mDoubleClickManager; ID3 forwarding does not
	 * check it.
	 */
	boolean mIsEnableADStitcher = true;

	public void setEnableOrDisableADStitcher(boolean isEnable) {
		mIsEnableADStitcher = isEnable;
	}

	public void prepareAsync() {
		// 初始化
		mIsFirstPrepared = false;

		// 设置DataSource
		mMediaPlayer.setDataSource(mDataSource, mSourceType, mHeaders);

		// 设置视频输出窗口
		mMediaPlayer.setDisplay(mSurfaceHolder);

		// pre seek
		if (mSeekPosition != -1 && canPreSeek()) {
			// The pre-seek runs only when the inner player allows it; otherwise mSeekPosition
			// survives and onPrepared applies it.
			mMediaPlayer.seekTo(mSeekPosition);
			mSeekPosition = -1; // 不需要再做seek
		}

		// listeners
		// internal
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(NeuPlayer mp) {

				if (OS.isDebug())
					NLog.d(TAG, "on prepared, position:" + mp.getCurrentPosition());

				// Set before seekTo so that call goes to the inner player instead of being stored
				// again as a pending seek.
				mIsFirstPrepared = true;
				if (mSeekPosition != -1) {
					seekTo(mSeekPosition);
				}
				// Replays a start() that was called before preparation finished.
				if (mPlayerState == PlayerState.Playing) {
					start();
				}
				if (mPreparedListener != null)
					mPreparedListener.onPrepared(mp);
			}
		});
		mMediaPlayer.setOnID3DataStreamListener(new OnID3DataStreamListener() {

			@Override
			public void onID3DataStream(NeuPlayer mp, long offset, long pts, byte[] data, int data_len) {
				// mDoubleClickManager receives ID3 data only while an external ID3 listener is
				// registered.
				if (null != mID3DataStreamListener) {
					mID3DataStreamListener.onID3DataStream(mp, offset, pts, data, data_len);
					mDoubleClickManager.onID3DataStream(data, data_len, pts);
				}
			}
		});
		mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener() {

			@Override
			public void onUnknownTag(UnKnownTag tag) {
				if (null != mDoubleClickManager && mIsEnableADStitcher) {
					mDoubleClickManager.onUnknownTag(tag);
				}
			}
		});
		mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener() {

			@Override
			public void onClosedCaptionText(NeuPlayer mp, int channel, long timeMS, String text) {
				// Only the time and the text reach the renderer; the channel argument is not
				// passed on.
				if (mCCRender != null)
					mCCRender.postSample(timeMS, text);
			}

			@Override
			public void onClosedCaptionReset(NeuPlayer mp) {
				if (mCCRender != null)
					mCCRender.reset();
			}
		});

		// api setting
		mMediaPlayer.prepareAsync();

		// Applies the current screen-on flags to the surface that setDisplay has just handed to
		// the inner player.
		updateSurfaceScreenOn();
	}

	/**
	 * -1 means no pending seek; any other value is a target recorded before preparation, or one
	 * the pre-seek could not apply.
	 */
	long mSeekPosition = -1;

	/**
	 * Falls back to the pending seek target when the inner player reports a negative position. For
	 * example, an inner -1 with 30000 pending returns 30000, and with nothing pending returns -1.
	 */
	public long getCurrentPosition() {
		long position = mMediaPlayer.getCurrentPosition();
		if (position < 0) {
			if (mSeekPosition != -1) {
				position = mSeekPosition;
			} else {
				position = -1;
			}
		}
		return position;
	}

	/**
	 * The duration is the width of the seek range cast to int. For example, begin 10000 and end
	 * 70000 give 60000.
	 */
	public int getDuration() {

		SeekRange range = getSeekRange();
		return (int) (range.endTime - range.beginTime);
	}

	public SeekRange getSeekRange() {

		return mMediaPlayer.getSeekRange();
	}

	public int getVideoHeight() {

		return mMediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {

		return mMediaPlayer.getVideoWidth();
	}

	public boolean isLive() {
		return mMediaPlayer.isLive();
	}

	public boolean isMbr() {
		return mMediaPlayer.isMbr();
	}

	public boolean canSeek() {
		return mMediaPlayer.canSeek();
	}

	public boolean canPreSeek() {
		return mMediaPlayer.canPreSeek();
	}

	public int getExtendFlags() {

		return mMediaPlayer.getExtendFlags();
	}

	// bitrate switch
	private boolean mIsAutoSwitch = true;

	public boolean isAutoSwitch() {
		return mIsAutoSwitch;
	}

	public void setBandwidthRange(int minKbps, int maxKbps) {
		mMediaPlayer.setBandwidthRange(minKbps, maxKbps);

	}

	public void setDefaultBitrate(int kbps) {
		mMediaPlayer.setDefaultBitrate(kbps);
	}

	public void setDefaultLanguage(String lang) {
		mMediaPlayer.setDefaultLanguage(lang);
	}

	public boolean hasClosedCaption() {
		return mMediaPlayer.hasClosedCaption();
	}

	/**
	 * The renderer is reset after the switch so that text from the previous caption selection is
	 * cleared.
	 */
	public void selectClosedCaption(int cc_index) {
		mMediaPlayer.selectClosedCaption(cc_index);
		if (mCCRender != null) {
			mCCRender.reset();
		}
	}

	public int closedCaptionChannel() {
		return mMediaPlayer.closedCaptionChannel();
	}

	public List<IdBitrate> getBitrates() {

		return mMediaPlayer.getBitrates();
	}

	public int getBitrateId() {

		return mMediaPlayer.getBitrateId();
	}

	public void switchBitrate(int id) {
		mMediaPlayer.switchBitrate(id);

	}

	public List<IdLanguage> getAudioStreams() {

		return mMediaPlayer.getAudioStreams();
	}

	public int getAudioStreamId() {

		return mMediaPlayer.getAudioStreamId();
	}

	public void switchAudioStream(int id) {
		mMediaPlayer.switchAudioStream(id);

	}

	public void setVolume(float left, float right) {
		mMediaPlayer.setVolume(left, right);

	}

	public void setKeyRedirect(String url, byte[] key) {
		mMediaPlayer.setKeyRedirect(url, key);
	}

	/**
	 * Sets Playing before calling the inner player, so the internal onPrepared can replay start if
	 * preparation is still running. It always returns true.
	 */
	public boolean start() {

		mPlayerState = PlayerState.Playing;

		stayAwake(true);
		mMediaPlayer.start();

		// start the periodic closed caption position update
		mHandler.post(mUpdatePosition);

		if (mDoubleClickManager != null) {
			mDoubleClickManager.start();
		}

		return true;
	}

	public void goLive() {
		// Requests a seek far beyond any normal position; before preparation it is stored like any
		// other pending seek.
		seekTo(9223372036854775L);
	}

	/**
	 * Stops and releases the inner player, then resets the captions and stops the ad manager;
	 * stop, not this method, removes the position task.
	 */
	private void stopPlayer() {

		stayAwake(false);
		mMediaPlayer.stop();
		mMediaPlayer.release();
		if (mCCRender != null) {
			mCCRender.reset();
		}
		if (mDoubleClickManager != null) {
			mDoubleClickManager.stop();
		}
	}

	public void stop() {
		stopPlayer();

		mHandler.removeCallbacks(mUpdatePosition);

		mPlayerState = PlayerState.Stopped;
	}

	public void pause() {
		stayAwake(false);
		mMediaPlayer.pause();

		mPlayerState = PlayerState.Paused;
	}

	/**
	 * Before the first prepared callback only the latest target is kept, because each call
	 * overwrites it. Afterwards it clears any pending target and seeks directly.
	 */
	public void seekTo(long msec) {
		if (!mIsFirstPrepared) {
			mSeekPosition = msec;
			return;
		}

		mSeekPosition = -1;
		mMediaPlayer.seekTo(msec);
	}

	public void setPlaybackSpeed(double speed) {
		mMediaPlayer.setPlaybackSpeed(speed);
	}

	public double getPlaybackSpeed() {
		return mMediaPlayer.getPlaybackSpeed();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * These report the requested state, while isPlaying asks the inner player.
	 */
	public boolean isPaused() {
		return mPlayerState == PlayerState.Paused;
	}

	public boolean isStopped() {
		return mPlayerState == PlayerState.Stopped;
	}

	public boolean isBuffering() {
		return mMediaPlayer.isBuffering();
	}

	public PlayerInfo getPlayerInfo() {
		return mMediaPlayer.getPlayerInfo();
	}

	public int getDownloadSpeed() {
		return mMediaPlayer.getPlayerInfo().downloadSpeed;
	}

	public int getDropFrameCount() {
		return mMediaPlayer.getPlayerInfo().dropFrameCount;
	}

	public long getBytesLoaded() {
		return mMediaPlayer.getPlayerInfo().bytesLoaded;
	}

	/**
	 * Live streams return -1 instead of a percentage.
	 */
	public int getBufferingPercent() {

		if (isLive())
			return -1;

		return mMediaPlayer.getPlayerInfo().bufferingPercent;
	}

	public Bitmap getDisplayFrame() {
		return mMediaPlayer.getDisplayFrame();
	}

	/**
	 * Removes the caption polling and drops any pending seek; mPlayerState is not changed, so
	 * isPaused and isStopped still report the last request.
	 */
	public void release() {
		mHandler.removeCallbacks(mUpdatePosition);
		mMediaPlayer.release();
		mSeekPosition = -1;
	}

	public String getStreamUrl() {
		return mDataSource;
	}

	public PlayerType getPlayerType() {
		return mPlayerType;
	}

	public SourceType getSourceType() {
		return mSourceType;
	}

	/**
	 * Each constructor sets this to the instance itself and passes it to UniformPlayer.
	 */
	NeuPlayer mNeuPlayer = null;

	// position
	TimerTask mUpdatePosition = new TimerTask() {
		@Override
		public void run() {
			// For a source that is not HLS, the task does nothing and does not re-post itself, so
			// one run ends the polling.
			if (mSourceType == SourceType.HLS) {
				long position = getCurrentPosition();

				// Positions of 0 or below, including the -1 "unknown" value, are not sent to the
				// renderer.
				if (position > 0 && mCCRender != null) {
					mCCRender.updatePosition(position);
				}

				// re-post
				mHandler.postDelayed(mUpdatePosition, 50);
			}
		}
	};

}
