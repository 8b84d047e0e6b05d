/*
 * Hosts a video player view and gates every playback attempt on account, blackout, cast and
 * display-mirroring checks. Playback flows from startVideo through checkPermission to a background
 * VideoTask that resolves the stream URL. That URL reaches playVideo either directly or after a
 * second task builds a hybrid URL, and playVideo opens it in the controller. Lifecycle callbacks,
 * one broadcast receiver and a display listener all funnel back into startVideo, while player
 * events are forwarded to listeners taken from the parent fragment or the activity. Every step
 * reads mArguments and mAccount, so initComponent has to run before startVideo.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.chromecast.provider.CastProvider;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.IMediaPlayerEventsListener;
import com.garlavo.android.nfl.library.assist.NFLDisplayManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.GameCoachStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkArchiveStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.PbpStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.RedzoneStreamRequest;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastButton;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastProvider;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastReady2Play;
import com.garlavo.android.nfl.library.tracker.adobe.MediaTrackManager;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLVideoController;
import com.garlavo.android.nfl.library.util.NFLMediaRequestUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Implements both the player callbacks and the cast-ready callback, so the controller and the
 * cast-ready view report straight back into this fragment.
 */
@SuppressLint("NewApi")
public class VideoPlayerFragment extends NFLBaseFragment implements IMediaPlayerEventsListener, NFLCastReady2Play.OnCastReady2Play
{

    /**
     * Pattern for the game date in the game details; it has no zone field, so the zone is supplied
     * separately before parsing.
     */
    private static final String FORMAT_GAME_DATE = "yyyy-MM-dd'T'hh:mm:ss.SSS";

    /**
     * One shared formatter; check24HoursMessage resets its time zone on each use.
     */
    private static final SimpleDateFormat DF_GAME_DATE = new SimpleDateFormat(FORMAT_GAME_DATE, Locale.US);

    /**
     * 27 hours in milliseconds: 27 * 60 * 60 * 1000 = 97,200,000.
     */
    private static final long HOURS_27 = (27 * 60 * 60 * 1000);

    /**
     * Value meaning playback may start; it is compared against both the PermissionUtil result code
     * and the final checkPermission result.
     */
    protected static final int PERMISSION_SUCCESS = 0;

    /**
     * Full listener a host may implement. For completion, the narrower listener takes precedence;
     * for permission, this full listener takes precedence over the narrower one.
     */
    public interface IVideoPlayerEventsListener extends IVideoCompletionEventListener, IVideoPermissionEventListener
    {

        /**
         * Called from onPrepared once the controller reports the media prepared.
         */
        void onVideoPrepared();

        /**
         * Called on controller errors and when the stream lookup task fails.
         */
        void onVideoError();

        /**
         * Receives the controller's full-screen state on every change.
         */
        void onPlayerModeChanged(boolean isFullScreen);

        void onVideoUpdate(long position);

    }

    /**
     * When present, it receives completion instead of the full listener.
     */
    public interface IVideoCompletionEventListener
    {

        void onVideoCompletion();

    }

    /**
     * Told the result of each startVideo permission check, but only when no full listener is
     * attached.
     */
    public interface IVideoPermissionEventListener
    {

        void onVideoPermissionAccess(boolean value);

    }

    /**
     * Parsed from the fragment arguments in initComponent, or replaced by startVideo(Bundle); all
     * checks and request builders read it.
     */
    protected VideoArguments mArguments;

    /**
     * Read once in initComponent; blackout, preview, VIP and permission decisions all query this
     * same object.
     */
    protected BaseAccount mAccount;

    protected IVideoPlayerEventsListener mEventsListener;

    protected IVideoCompletionEventListener mCompletionEventListener;

    protected IVideoPermissionEventListener mPermissionEventListener;

    /**
     * Player widget found in the layout; it is null until initComponent runs, which is why most
     * public methods guard on it.
     */
    protected NFLVideoController mVideoController;

    /**
     * Overlay that is shown when a cast session exists but is not ready for this content;
     * startVideo hides it again.
     */
    protected NFLCastReady2Play mNFLCastReady;

    /**
     * Only the newest stream lookup is kept; startVideo destroys the previous task before creating
     * the next, and onDestroyView destroys it too.
     */
    protected VideoTask mVideoTask;

    /**
     * Built for the current stream while casting; its content title feeds the connection text, and
     * playVideo attaches it to the media request.
     */
    protected NFLCastProvider mNFLCastProvider;

    /**
     * Package-private so DisplayChangedListener can set and clear it; true means playback was
     * stopped for a mirrored display and should restart on disconnect.
     */
    boolean mBlockVideoWhileCasting;

    /**
     * Restart position in milliseconds set by onRequestRestart; playVideo uses it once, resets it
     * to 0, and prefers it over the argument start time.
     */
    protected long mPlayPosition;

    protected NFLDisplayManager mDisplayManager;

    protected NFLLogger mLogger;

    /**
     * Taken from the showBlackoutAudio config value and passed to the game permission check.
     */
    protected boolean supportBlackoutAudio;

    /**
     * Each of the three listeners is taken from the parent fragment first and from the activity
     * only when the parent does not implement that interface; one implemented by neither is left
     * unassigned.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Fragment fragment = getParentFragment();
        if (fragment instanceof IVideoPlayerEventsListener)
        {
            mEventsListener = (IVideoPlayerEventsListener) fragment;
        } else if (activity instanceof IVideoPlayerEventsListener)
        {
            mEventsListener = (IVideoPlayerEventsListener) activity;
        }

        if (fragment instanceof IVideoCompletionEventListener)
        {
            mCompletionEventListener = (IVideoCompletionEventListener) fragment;
        } else if (activity instanceof IVideoCompletionEventListener)
        {
            mCompletionEventListener = (IVideoCompletionEventListener) activity;
        }

        if (fragment instanceof IVideoPermissionEventListener)
        {
            mPermissionEventListener = (IVideoPermissionEventListener) fragment;
        } else if (activity instanceof IVideoPermissionEventListener)
        {
            mPermissionEventListener = (IVideoPermissionEventListener) activity;
        }
    }

    /**
     * Nulls the host listeners, so the null checks in the callbacks stop forwarding events, and
     * makes the controller leave full screen.
     */
    @Override
    public void onDetach()
    {
        mEventsListener = null;
        mCompletionEventListener = null;
        mPermissionEventListener = null;
        if (mVideoController != null)
        {
            mVideoController.setFullScreen(false);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.nl_fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // One receiver serves all four actions; onReceive tells them apart by comparing the action
        // string.
        registerReceiver(mVideoBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        registerReceiver(mVideoBroadcastReceiver, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));
        registerReceiver(mVideoBroadcastReceiver, new IntentFilter(Extras.key(K.CLOSEDCAPTION.ACTION)));
        registerReceiver(mVideoBroadcastReceiver, new IntentFilter(Extras.key(K.GAME_REWIND_BLOCK.ACTION)));

        // Boolean.valueOf yields false for a missing value or any text other than "true" in any
        // case.
        supportBlackoutAudio = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));

        // Must be set before startVideo, because checkPermission calls isConnected on the display
        // manager.
        mDisplayManager = getDisplayManager();
        mDisplayManager.setOnDisplayManagerChangedListener(mDisplayManagerChangedListener);

        mLogger = new NFLLogger();

        // Sets mArguments, mAccount and the views, all of which the cast check and startVideo
        // below depend on.
        initComponent(view);

        // If a cast session is up but not ready, the overlay is shown instead and playback waits
        // for onCastVideo.
        if (!checkIsReady2Cast())
        {
            startVideo();
        }
    }

    /**
     * Stops any pending lookup, releases the media and detaches the cast connection from the
     * controller before the view is torn down.
     */
    @Override
    public void onDestroyView()
    {

        if (mVideoTask != null)
        {
            mVideoTask.destroy();
        }
        if (mVideoController != null)
        {
            mVideoController.releaseMedia();
        }
        if (mVideoController != null)
        {
            mVideoController.setMediaConnection(null);
        }

        super.onDestroyView();
    }

    /**
     * Back is consumed only to leave full screen; in every other case the base fragment handles
     * it.
     */
    @Override
    public boolean onBackPressed()
    {
        if (mVideoController != null && mVideoController.isFullScreen())
        {
            mVideoController.setFullScreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onFullScreenChanged(boolean value)
    {
        if (mEventsListener != null)
        {
            mEventsListener.onPlayerModeChanged(value);
        }
        if (value)
        {
            mLogger.log("video player goto fullscreen mode");
        } else
        {
            mLogger.log("video player exit fullscreen mode");
        }
    }

    @Override
    public void onPrepared()
    {
        mLogger.log("video player onPrepared.");
        if (mEventsListener != null)
        {
            mEventsListener.onVideoPrepared();
        }
    }

    /**
     * The completion listener wins over the full listener; if neither is attached, nothing is
     * told.
     */
    @Override
    public void onCompletion()
    {
        mLogger.log("video player onCompletion.");
        if (mCompletionEventListener != null)
        {
            mCompletionEventListener.onVideoCompletion();
        } else if (mEventsListener != null)
        {
            mEventsListener.onVideoCompletion();
        }
    }

    /**
     * Decides whether a restart request re-runs startVideo, and returns whether it did. An open
     * media request, or a missing controller, always restarts. With no open request, a restart
     * happens only for a live game that is TV-blocked for this account while nothing casts, or for
     * a preview account while nothing casts. A destroyed fragment never restarts.
     */
    @Override
    public boolean onRequestRestart(Long requestTo)
    {
        boolean restart = false;
        boolean forceRefresh = false;
        if (mVideoController != null && mVideoController.getMediaRequest() == null)
        {
            Game game = mArguments.game;
            if (game != null && game.isLive())
            {
                // The ternary yields the condition itself: true only when the game is TV-blocked
                // for this VIP status and no cast session is connected.
                forceRefresh = game.isTvBlocked(mAccount.isVIP()) && !NFLCastManager.getInstance()
                    .isConnected()? true: false;
            }
            if(mAccount.isPreview() && !NFLCastManager.getInstance().isConnected()){
            	forceRefresh = true;
            }
        }

        // Example: a preview account with no open request and no cast session sets forceRefresh,
        // so startVideo runs even though nothing is loaded.
        if (mVideoController == null || forceRefresh || mVideoController.getMediaRequest() != null)
        {
            if (!isDestroyed())
            {
                // A null requestTo means starting from position 0.
                long pos = 0;
                if (requestTo != null)
                {
                    pos = requestTo.longValue();
                }

                if (mVideoController != null)
                {
                    // The stream range is only logged, and only when its start is above 0.
                    long start = mVideoController.getStreamStartPosition();
                    if (start > 0)
                    {
                        mLogger.log(
                            "player stream range: [" + start + " - " + mVideoController
                                .getStreamEndPosition() + "] ms");
                    }
                }
                // Logged in whole seconds by integer division; for example, 90500 ms shows as 90
                // s.
                mLogger.logWarning("player onRequestRestart: " + pos / 1000 + " s");

                // Zero or negative positions become 0, so playVideo falls back to the argument
                // start time.
                if (pos > 0)
                {
                    mPlayPosition = pos;
                } else
                {
                    mPlayPosition = 0;
                }
                startVideo();
                restart = true;
            }
        }

        return restart;
    }

    @Override
    public void onPositionUpdate(long pos)
    {
        if (mEventsListener != null)
        {
            mEventsListener.onVideoUpdate(pos);
        }
    }

    /**
     * While casting, the controller's connection text becomes the content title plus an
     * unavailable note taken from the MediaRouter route info. The text is left as is when no
     * editor or route info is returned. The full listener, if any, is then told of the error.
     */
    @Override
    public void onError(CharSequence error)
    {
        mLogger.logError("video player onError. " + error);

        if (NFLCastManager.getInstance().isConnected())
        {
            if (mVideoController != null)
            {
                CommonVideoController.CommonTextsEditor editor = mVideoController.editTexts();
                if (editor != null)
                {
                    // An empty title is used when no cast provider has been built yet.
                    String title = mNFLCastProvider != null ? mNFLCastProvider.getContentTitle() : "";
                    final MediaRouter.RouteInfo routeInfo = MediaRouter.a(getActivity()).c();
                    if (routeInfo != null)
                    {
                        editor.setConnectionText(title + "\n currently unavailable Casting to: " + routeInfo.b());
                        editor.commit();
                    }
                }
            }
        }

        if (mEventsListener != null)
        {
            mEventsListener.onVideoError();
        }
    }

    /**
     * Callback from the cast-ready view; it hides the view and takes the normal startVideo path,
     * which re-runs the permission check.
     */
    @Override
    public void onCastVideo()
    {
        mNFLCastReady.hide();
        startVideo();
    }

    public void exitFullscreen()
    {
        if (mVideoController != null)
        {
            mVideoController.setFullScreen(false);
        }
    }

    public boolean isPlaying()
    {
        if (mVideoController != null)
        {
            return mVideoController.isPlaying();
        }
        return false;
    }

    public void seekTo(long time)
    {
        if (mVideoController != null)
        {
            mVideoController.seekTo(time);
        }
    }

    /**
     * Switches content in place by replacing mArguments and starting playback unless the
     * cast-ready overlay takes over; mAccount is not reread here.
     */
    public void startVideo(Bundle arguments)
    {
        mArguments = VideoArguments.newInstance(arguments);
        if (!checkIsReady2Cast())
        {
            startVideo();
        }
    }

    /**
     * Returns 0 when no controller exists; getDuration does the same.
     */
    public long getCurrentPosition()
    {
        return mVideoController != null ? mVideoController.getCurrentPosition() : 0;
    }

    public long getDuration()
    {
        return mVideoController != null ? mVideoController.getDuration() : 0;
    }

    /**
     * Stops playback and leaves the given message on the controller; this is a no-op before
     * initComponent.
     */
    public void releaseVideo(String message)
    {
        if (mVideoController != null)
        {
            mVideoController.releaseMedia();
            mVideoController.showMessage(message);
        }
    }

    private BroadcastReceiver mVideoBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Restarts playback through onAccountChanged first. Afterwards, if a cast session is
            // connected and the account lacks permission, casting is stopped and disconnected.
            if (action.equalsIgnoreCase(Extras.key(K.ACCOUNT_RECEIVER.ACTION)))
            {
                onAccountChanged();
                if (NFLCastManager.getInstance().isConnected())
                {
                    if (!mAccount.hasPermission())
                    {
                        NFLCastManager.getInstance().stop();
                        NFLCastManager.getInstance().disconnect();
                        mLogger.logError("has no permission to play video,disconnect to chromecast.");
                    }
                }
            } else if (action.equalsIgnoreCase(Extras.key(K.SCORES_RECEIVER.ACTION)))
            {
                // Score broadcasts only reach the empty protected hook, which subclasses may
                // override.
                onScoreChanged();
            } else if (action.equalsIgnoreCase(Extras.key(K.CLOSEDCAPTION.ACTION)))
            {
                // Re-applies the current closed-caption configuration to the controller.
                ClosedCaptionUtil.resetClosedCaption(mVideoController,
                    Configuraion.CC.getInstance(getActivity()));
            } else if (action.equalsIgnoreCase(Extras.key(K.GAME_REWIND_BLOCK.ACTION)))
            {
                // The BLOCK extra defaults to false, so an intent without it restarts playback.
                // True releases the media, shows the disableVideoMsg config text, and raises a
                // separate message through the message utility.
                if (intent.getBooleanExtra(Extras.key(K.GAME_REWIND_BLOCK.BLOCK), false))
                {
                    mVideoController.releaseMedia();
                    mVideoController.showMessage(ConfigManager.getValue("disableVideoMsg"));
                    NFLMessageUtil.showNFLMessage(mVideoController.getContext(), 7);
                } else
                {
                    startVideo();
                }
            }
        }
    };

    /**
     * Built at field initialization with this fragment, so the listener can read and change the
     * fragment's package-private block flag.
     */
    private NFLDisplayManager.IDisplayManagerChangedListener mDisplayManagerChangedListener = new DisplayChangedListener(this);

    protected void onScoreChanged()
    {
    }

    /**
     * Releases the current media before re-running the whole permission and stream sequence.
     */
    protected void onAccountChanged()
    {
        if (mVideoController != null)
        {
            mVideoController.releaseMedia();
        }
        startVideo();
    }

    private void initComponent(View view)
    {
        // Read from getArguments(); startVideo(Bundle) may replace it later.
        mArguments = VideoArguments.newInstance(getArguments());

        final boolean windowMode = mArguments.windowMode;

        // Fetched once here and reused by every later check.
        mAccount = CustomData.getCurrentInstance().getAccount();

        mNFLCastReady = (NFLCastReady2Play) findViewById(R.id.m_cast_ready2play);
        // The overlay's play callback comes back to onCastVideo.
        mNFLCastReady.setOnCastReady2PlayListener(this);

        mVideoController = (NFLVideoController) findViewById(R.id.d_video_controller);

        mVideoController.setMediaAnalytics(MediaTrackManager.getInstance());

        mVideoController.setOnPreparedListener(this);
        mVideoController.setOnCompletionListener(this);
        mVideoController.setOnRequestRestartListener(this);
        mVideoController.setOnFullScreenChangedListener(this);
        mVideoController.setOnErrorListener(this);
        mVideoController.setOnVideoEventsListener(this);
        // Hands the controller the cast manager's connection; onDestroyView sets it back to null.
        mVideoController.setMediaConnection(NFLCastManager.getInstance().getConnection());
        // windowMode sets the initial full-screen state.
        mVideoController.setFullScreen(windowMode);

        // parseBoolean returns false for a missing value, so advertisement mode 0 is the default;
        // only "true" in any case selects mode 2.
        boolean isPreroll = Boolean.parseBoolean(ConfigManager.getValue("showPreroll"));
        if (isPreroll)
        {
            mVideoController.setAdvertisementMode(2);
        } else
        {
            mVideoController.setAdvertisementMode(0);
        }
        // The same showHybrid flag is read again in VideoTask.onPostExecute to choose the hybrid
        // URL path.
        boolean isHybrid = Boolean.parseBoolean(ConfigManager.getValue("showHybrid"));
        mVideoController.setShowHybrid(isHybrid);

        ClosedCaptionUtil.resetClosedCaption(mVideoController, Configuraion.CC.getInstance(getActivity()));

        // The full-screen button is hidden only when the arguments ask for both window mode and a
        // hidden button.
        if (mArguments.windowMode && mArguments.hideFullscreen)
        {
            ViewUtil.hideViews(CommonVideoController.findViews(mVideoController, com.garlavo.media.R.id.m_full_screen));
        }

        if (mArguments.supportLandscapeFullscreen)
            mVideoController.getVideoView().setFullScreenOnLandscape(true);

        // When the useChromecast config flag is on, a cast button configured from the cast manager
        // singleton is inflated into the controller's cast container.
        boolean useChromecast = Boolean.valueOf(ConfigManager.getValue("useChromecast"));
        if (useChromecast)
        {
            ViewGroup chromecast = (ViewGroup) mVideoController
                .findViewById(R.id.m_controller_castfragment_container);

            NFLCastButton button = (NFLCastButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.cast_button, chromecast, false);
            button.setDialogFactory(NFLCastManager.getInstance().getMediaRouteDialogFactory());
            button.setRouteSelector(NFLCastManager.getInstance().getMediaRouteSelector());
            chromecast.addView(button);
        }
    }

    /**
     * Returns 0 when playback is allowed, a string resource id to show otherwise,
     * or -1 to show the configured "disableVideoMsg" text.
     */
    private int checkPermission(VideoArguments arguments)
    {
        // Starts at -1, so a path that sets nothing, such as the rewind block or permission code
        // 6, shows the disableVideoMsg text.
        int msg = -1;
        boolean isGameRewind = NFLManager.getInstance().isGameRewind();
        // In rewind mode with a GR-blocked account, every other check is skipped and the result
        // stays -1.
        if (isGameRewind && mAccount.isGRBlocked())
        {
            // do nothing
        } else
        {
            Game game = arguments.game;
            // Checks run in order: a blocked game comes first, then a live TV-blocked game while
            // casting, then display mirroring, and only then product permission. A blocked game
            // gives GAMES_BLOCK_OUT outside rewind mode and keeps -1 inside it.
            if (game != null && game.isBlocked(mAccount.isVIP()))
            {
                if (!isGameRewind)
                {
                    msg = R.string.GAMES_BLOCK_OUT;
                }
            } else if (game != null && game.isLive() && game.isTvBlocked(mAccount.isVIP()) && NFLCastManager.getInstance()
                .isConnected())
            {
                msg = R.string.GAMES_BLOCK_CHROMECAST;
            } else if(mDisplayManager.isConnected() && ParseUtil.parseBoolean(ConfigManager.getValue("disableCastMirror")))
            {
                // Setting the flag lets DisplayChangedListener restart playback once the mirrored
                // display disconnects.
                mBlockVideoWhileCasting = true;
                msg = R.string.GAMES_BLOCK_CHROMECAST_MIRROR;
            }else
            {
                // For example, codes 55, 66 and 77 all become 66 and take the game check, while 44
                // becomes -1 and takes the generic check.
                int type = formatVideoType(arguments.videoType);

                int requestCode = -1;

                switch (type)
                {
                case 66:
                    requestCode = PermissionUtil.checkGamesPermission(mArguments.game, mArguments.isLive, supportBlackoutAudio);
                    break;
                case 11:
                    requestCode = PermissionUtil.checkPbpPermission(mArguments.gameDoc, mArguments.isCoachFilm);
                    break;

                default:
                    requestCode = PermissionUtil.checkPermission(type, arguments.isLive);
                    break;
                }

                // Maps the PermissionUtil code to a message: 1 and 2 give
                // VIDEO_NO_SUBSCRIPTION_CONTENT, 5 gives VIDEO_COACH_UNAVAILABLE, 6 keeps -1, and
                // 3 or any other code gives VIDEO_NO_PRODUCT_ACCESS.
                switch (requestCode)
                {
                case PERMISSION_SUCCESS:
                    // Even with permission, a preview account that is casting while
                    // sampleTimeChromecast parses to 0 (0 is also the fallback) is refused;
                    // otherwise 0 lets playback start.
                    if (NFLCastManager.getInstance().isConnected() && mAccount.isPreview() 
                    		&& ParseUtil.parseInt(ConfigManager.getValue("sampleTimeChromecast"), 0)==0)
                    	msg = R.string.DISENABLE_CAST_VIDEO_IN_PREVIEW;
                    else{
                    	msg = 0;                    	
                    }
                    break;
                case 1:
                    msg = R.string.VIDEO_NO_SUBSCRIPTION_CONTENT;
                    break;
                case 3:
                    msg = R.string.VIDEO_NO_PRODUCT_ACCESS;
                    break;
                case 2:
                    msg = R.string.VIDEO_NO_SUBSCRIPTION_CONTENT;
                    break;
                case 5:
                    msg = R.string.VIDEO_COACH_UNAVAILABLE;
                    break;
                case 6:
                    break;
                default:
                    msg = R.string.VIDEO_NO_PRODUCT_ACCESS;
                    break;
                }
            }

        }

        return msg;
    }

    /**
     * Returns true and shows the overlay only when casting is not ignored, a session is connected,
     * and the cast manager reports it is not ready for a provider built from this stream. That
     * provider is kept in mNFLCastProvider. In every other case the overlay is hidden, and false
     * tells the caller to start playback itself.
     */
    private boolean checkIsReady2Cast()
    {
        if (!mArguments.igoreCastingVideo && NFLCastManager.getInstance().isConnected())
        {
            StreamRequest stream = getStreamContext(mArguments.videoType);
            mNFLCastProvider = new NFLCastProvider(getActivity(), stream, mArguments.optionName);
            if (!NFLCastManager.getInstance().isReadyPlay(mNFLCastProvider))
            {
                mNFLCastReady.show();
                return true;
            }
        }
        mNFLCastReady.hide();
        return false;
    }

    /**
     * True only when isGamePass or isGameRewind holds and the game's detail date lies less than 27
     * hours in the past. For example, a game 20 hours ago gives 72,000,000 < 97,200,000, so true.
     * A future, blank or unparsable date gives false.
     */
    private boolean check24HoursMessage()
    {
        boolean in27Hours = false;

        if (NFLManager.getInstance().isGamePass() || NFLManager.getInstance().isGameRewind())
        {
            Game game = mArguments.game;
            if (game != null)
            {
                GameDetails.GameDetail detail = game.getGameExtras();
                if (detail != null && !StringUtil.isAllBlankSpace(detail.getDate()))
                {

                    long now = System.currentTimeMillis();

                    String date = detail.getDate();

                    try
                    {
                        // The date string carries no zone, so the shared formatter's zone is set
                        // from DateUtil before every parse.
                        DF_GAME_DATE.setTimeZone(DateUtil.getTimeZone());
                        long mills = DF_GAME_DATE.parse(date).getTime();

                        if (now > mills && now - mills < HOURS_27)
                        {
                            in27Hours = true;
                        }
                    } catch (ParseException e)
                    {
                    }
                }
            }
        }

        return in27Hours;
    }

    /**
     * Builds the controller request for the type. Type 33 uses season and redzoneWeek, and 22 and
     * 44 both use newNetworkRequest with windowMode as the archive flag, 44 also passing
     * optionName. Types 55, 66 and 77 use the game request, 11 the Pbp request, and any other type
     * returns null.
     */
    private MediaRequest createMediaRequest(String url)
    {
        MediaRequest mediaRequest = null;

        switch (mArguments.videoType)
        {
        case 33:
            mediaRequest = NFLMediaRequestUtil
                .newRedzoneMediaRequest(url, mArguments.season, mArguments.redzoneWeek);
            break;

        case 22:
            boolean isNetworkArchiveUrl = mArguments.windowMode;
            mediaRequest = NFLMediaRequestUtil.newNetworkRequest(mArguments.season, url, mArguments.networkArchiveId, isNetworkArchiveUrl);
            break;

        case 55:
        case 66:
        case 77:
            mediaRequest = NFLMediaRequestUtil
                .newGameMediaRequest(url, mArguments.season, mArguments.week, mArguments.game, mArguments.isLive, mArguments.videoType, mArguments.autoPlay);
            break;

        case 11:
            mediaRequest = NFLMediaRequestUtil.newGamesPbpRequest(url, mArguments.gameDoc, mArguments.isLive, true, mArguments.autoPlay);
            break;

        case 44:
            boolean isNetworkArchive = mArguments.windowMode;
            mediaRequest = NFLMediaRequestUtil.newNetworkRequest(mArguments.season, url, mArguments.networkArchiveId, isNetworkArchive, mArguments.optionName);
            break;

        default:
            break;
        }

        return mediaRequest;
    }

    /**
     * Central start path. On a permission pass, it refreshes the cast text if casting, releases
     * the current media, shows loading, and replaces the running VideoTask with a new one for this
     * type. Otherwise it releases the media and shows the message. Either way, the full listener,
     * or failing that the permission listener, is told whether access passed.
     */
    final void startVideo()
    {
        mNFLCastReady.hide();

        int msg = checkPermission(mArguments);

        boolean pass = msg == PERMISSION_SUCCESS;
        if (pass)
        {

            if (NFLCastManager.getInstance().isConnected())
            {
            	refreshCastVideo2TV();
	        }
            
            if (mVideoController != null)
            {
                mVideoController.releaseMedia();
                mVideoController.showLoading();
            }

            // The previous task is destroyed so only the new one is kept in mVideoTask.
            if(mVideoTask!=null){
            	mVideoTask.destroy();
            }

            mVideoTask = new VideoTask(getTaskContext(), getStreamContext(mArguments.videoType));
            mVideoTask.execute();
        }else {
        	if (mVideoController != null)
            {
                mVideoController.releaseMedia();
                // Positive values are string resources and -1 uses the config text; any other
                // value leaves no message.
                if(msg > 0){
                	mVideoController.showMessage(getString(msg));
                }else if(msg == -1){
                	mVideoController.showMessage(ConfigManager.getValue("disableVideoMsg"));
                }
            }
        }

        if (mEventsListener != null)
        {
            mEventsListener.onVideoPermissionAccess(pass);
        } else if (mPermissionEventListener != null)
        {
            mPermissionEventListener.onVideoPermissionAccess(pass);
        }
    }

    /**
     * Failure display for the stream lookup: a geo blackout shows VIDEO_GEO_BLACKOUT, and every
     * other case shows VIDEO_URL_UNAVAILABLE after the media is released.
     */
    private void stopVideo(boolean isGeoBlackout)
    {
        int resid = R.string.VIDEO_URL_UNAVAILABLE;
        if (mVideoController != null)
        {
            if (isGeoBlackout)
            {
                resid = R.string.VIDEO_GEO_BLACKOUT;
            } else if (check24HoursMessage())
            {
            }
            mVideoController.releaseMedia();
            mVideoController.showMessage(getString(resid));
        }
    }

    /**
     * While the fragment is paused and nothing casts, the URL is handed to addPendingTask as a
     * PlayVideoRunnable instead of being opened now.
     */
    final void playVideo(String url)
    {
        if (isPaused() && !NFLCastManager.getInstance().isConnected())
        {
            addPendingTask(new PlayVideoRunnable(this, url));
        } else
        {
            MediaRequest mediaRequest = createMediaRequest(url);

            // Only live content sets the m3u8 data-source flag; a null request skips this step.
            if (mediaRequest != null && mArguments.isLive)
            {
                mediaRequest.setM3u8DataSource(true);
            }

            // A fresh provider for the current stream is built before refreshCastVideo2TV, so the
            // connection text shows this content's title.
            if (NFLCastManager.getInstance().isConnected())
            {

                StreamRequest stream = getStreamContext(mArguments.videoType);
                mNFLCastProvider = new NFLCastProvider(getActivity(), stream, mArguments.optionName);
                mediaRequest.putParam(CastProvider.KEY, mNFLCastProvider);
                refreshCastVideo2TV();
            }

            if (mVideoController != null)
            {
                long position = 0;

                mVideoController.releaseMedia();

                // Position priority is a pending restart position, used once, then the argument
                // start time, then 0. For example, mPlayPosition 30000 with startTime 5000 seeks
                // to 30 s and clears mPlayPosition, so the next play seeks to 5 s.
                if (mPlayPosition > 0)
                {
                    position = mPlayPosition;
                    mPlayPosition = 0;
                } else if (mArguments.startTime > 0)
                {
                    position = mArguments.startTime;
                }

                if (position > 0)
                {
                    mediaRequest.setSeekWhenPrepared(position);
                    mLogger.log("player requestTo: " + position / 1000 + " s");
                }
                mVideoController.openMedia(mediaRequest);
                mLogger.log("player openMedia: \n    "+ mediaRequest.getDataSource());
            }
        }
    }

    /**
     * Maps a video type to the type code used for permission checks.
     */
    private int formatVideoType(int videoType)
    {
        // Video types other than 33, 22, 55, 66, 77 and 11 return -1, which checkPermission passes
        // to the generic PermissionUtil check.
        int result = -1;
        switch (videoType)
        {
        case 33:
            result = 2;
            break;
        case 22:
            result = 1;
            break;

        case 55:
        case 66:
        case 77:
            result = 66;
            break;

        case 11:
            result = 11;
            break;

        default:
            break;
        }
        return result;
    }

    /**
     * Writes the content title and a "Casting to" line built from the MediaRouter route info into
     * the connection text. Nothing happens without a cast session, controller, editor or route
     * info.
     */
    private void refreshCastVideo2TV()
    {
        if (NFLCastManager.getInstance().isConnected())
        {
            if (mVideoController != null)
            {
                CommonVideoController.CommonTextsEditor editor = mVideoController.editTexts();
                if (editor != null)
                {
                    String title = mNFLCastProvider != null ? mNFLCastProvider.getContentTitle() : "";
                    final MediaRouter.RouteInfo routeInfo = MediaRouter.a(getActivity()).c();
                    if (routeInfo != null)
                    {
                        editor.setConnectionText(title + "\n" + "Casting to: " + routeInfo.b());
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Creates the request that resolves the stream URL for a type, returning null for any type not
     * listed. All requests share a new StreamContext, and VIP counts as false when there is no
     * account.
     */
    private StreamRequest getStreamContext(int videoType)
    {
        StreamRequest stream = null;

        StreamContext context = StreamContext.newInstance(getActivity(), true);

        switch (videoType)
        {
        case 33:
            stream = new RedzoneStreamRequest(context, mArguments.season, mArguments.redzoneWeek);
            break;

        case 22:
            stream = new NetworkStreamRequest(context);
            break;

        case 55:
            stream = new GameCoachStreamRequest(context, mArguments.game, mArguments.coachFilmId, mAccount != null && mAccount
                .isVIP(), mArguments.bitrate);
            break;

        case 77:
        case 66:
            // The condensed flag is true only when checkId equals the condensed tab id.
            stream = new GameStreamRequest(context, mArguments.game, mArguments.season, mArguments.checkId, mArguments.isLive, mArguments.checkId == R.id
                .nl_gamedetails_tab_condensed, mAccount != null && mAccount.isVIP());
            break;

        case 11:
            // Type 11 dereferences gameDoc, so the arguments must carry one.
            String gamePk = mArguments.gameDoc.getGameId();
            String awayTeam = mArguments.gameDoc.getAwayTeam();
            String homeTeam = mArguments.gameDoc.getHomeTeam();
            String gameDate = mArguments.gameDoc.getGameDate();
            String pbpId = mArguments.gameDoc.getPlayID();

            int bitrate = mArguments.bitrate;

            stream = new PbpStreamRequest(context, gamePk, awayTeam, homeTeam, gameDate, pbpId, mArguments.isLive, mArguments.isCoachFilm, bitrate,
                    mAccount != null && mAccount.isVIP());
            break;

        case 44:
            stream = new NetworkArchiveStreamRequest(context, mArguments.networkArchiveId);
            break;

        default:
            break;
        }

        return stream;
    }

    /**
     * Background lookup of the stream URL for one request. On success, onPostExecute routes the
     * URL to playVideo, directly or through the token task; on failure, onError shows the stop
     * message and notifies the full listener.
     */
    private class VideoTask extends Task<StreamResult>
    {

        /**
         * Handed to loadResult to fill; onError reads its geo-blackout flag.
         */
        private final StreamResult mResult = new StreamResult();

        private final StreamRequest mRequest;

        private FreeWheelTokenTask mFreeWheelTokenTask;

        public VideoTask(TaskContext context, StreamRequest request)
        {
            super(context);
            mRequest = request;
        }

        @Override
        protected boolean onPreExecute(boolean canceled)
        {
            if (mVideoController != null)
            {
                mVideoController.showLoading();
            }
            return true;
        }

        @Override
        protected StreamResult doInBackground() throws NotFoundException
        {
            // No stream request is needed while casting.

            if (NFLCastManager.getInstance().isConnected())
            {
                mLogger.log("@@ player skip request video ppt @@");
                mResult.streamUrl = "Chromecast";
                return mResult;
            } else
            {
                mLogger.log("player request video ppt.");
                mRequest.loadResult(mResult);
                // A blank or missing URL throws NotFoundException, which routes control to onError
                // and stopVideo.
                if (!StringUtil.isAllBlankSpace(mResult.streamUrl))
                {
                    return mResult;
                } else
                {
                    throw new NotFoundException("No stream.");
                }
            }
        }

        @Override
        protected void onError(TaskError error, boolean isCancel)
        {
            mLogger.logError("player request video ppt failed. " + error.name());
            // The error is stored on the result before stopVideo reads the result's geo-blackout
            // flag.
            mResult.taskError = error;
            stopVideo(mResult.isGeoBlackout);
            if (mEventsListener != null)
            {
                mEventsListener.onVideoError();
            }
        }

        @Override
        protected void onPostExecute(StreamResult result, boolean isCancel)
        {
            // Only a live type 22 stream with showHybrid on fetches a token from fwTokenURL first;
            // every other stream plays the resolved URL at once.
            boolean isNetWork = mArguments.videoType == 22;
            boolean isHybrid = Boolean.parseBoolean(ConfigManager.getValue("showHybrid"));
            if (isNetWork && mArguments.isLive && isHybrid)
            {
                mLogger.log("showHybrid on.");
                String tokenURL = ConfigManager.getValue("fwTokenURL");
                getRemoteTokenAndPlay(result, tokenURL);
            } else
            {
                playVideo(result.streamUrl);
            }
        }

        private void getRemoteTokenAndPlay(StreamResult result, String tokenURL)
        {

            mLogger.log("fwTokenURL: " + tokenURL);

            // Only one token task is kept; an earlier one is destroyed before the new one starts.
            if (mFreeWheelTokenTask != null)
            {
                mFreeWheelTokenTask.destroy();
                mFreeWheelTokenTask = null;
            }

            mFreeWheelTokenTask = new FreeWheelTokenTask(result, tokenURL, getCSID());
            mFreeWheelTokenTask.execute();
        }

        /**
         * Gives the configured csid for types 22 and 33 and null for the rest; null makes
         * getHybridStreamUrl skip the csid rewrite and the helper URL.
         */
        private String getCSID()
        {
            String csid = null;
            if (mArguments.videoType == 22)
            {
                csid = ConfigManager.getValue("networkCSID");
            } else if (mArguments.videoType == 33)
            {
                csid = ConfigManager.getValue("redzoneCSID");
            }
            return csid;
        }

        /**
         * Fetches a sync token from the token URL, merges it with the stream URL into a hybrid
         * URL, and then plays it. On failure, the decimal text of a random int is used as the
         * token.
         */
        public class FreeWheelTokenTask extends Task<String>
        {

            private final StreamResult streamResult;

            private final String fwTokenURL;

            private final String csid;

            public FreeWheelTokenTask(StreamResult _result, String _fwTokenURL, String _csid)
            {
                super(VideoPlayerFragment.this.getTaskContext());
                streamResult = _result;
                fwTokenURL = _fwTokenURL;
                csid = _csid;
            }

            @Override
            protected boolean onPreExecute(boolean canceled)
            {
                return true;
            }

            @Override
            protected String doInBackground()
            {

                // A non-empty body is trimmed before use as the token; a null or empty body is
                // passed on unchanged.
                String hybridStreamUrl = HttpDataService.getRemoteData(fwTokenURL);

                if (!TextUtils.isEmpty(hybridStreamUrl))
                {
                    hybridStreamUrl = hybridStreamUrl.trim();
                }

                hybridStreamUrl = getHybridStreamUrl(hybridStreamUrl, streamResult.streamUrl);

                return hybridStreamUrl;
            }

            @Override
            protected void onError(TaskError error, boolean isCancel)
            {
                // String.format with %s yields the decimal text of a random int, for example
                // -12345, which is later URL-encoded as syncToken.
                String syncToken = String.format("%s", new Random().nextInt());
                String url = getHybridStreamUrl(syncToken, streamResult.streamUrl);

                playVideo(url);
            }

            @Override
            protected void onPostExecute(String result, boolean isCancel)
            {
                // A blank hybrid URL keeps the original stream URL, so playback still proceeds.
                if (!StringUtil.isAllBlankSpace(result))
                {
                    streamResult.streamUrl = result;
                }
                playVideo(streamResult.streamUrl);
            }

            /**
             * Fills the hybridStreamUrl and hybridHelperUrl config templates with the same
             * mvpdHash, encoded syncToken and content URL, so both URLs agree. When a csid is set,
             * both get their csid parameter swapped and the helper URL goes to the controller.
             */
            private String getHybridStreamUrl(String syncToken, String contentUrl)
            {
                mLogger.log("syncToken: " + syncToken);

                String value = null;
                // The do/while(false) runs its body exactly once.
                do
                {
                    // With escapeContentUrl set to "true", the content URL is URL-encoded before
                    // substitution; the one-argument encode uses the platform default charset.
                    if(Boolean.parseBoolean(ConfigManager.getValue("escapeContentUrl"))){
                    	contentUrl = URLEncoder.encode(contentUrl);
                    	mLogger.log("escapeContentUrl on: \n      " + contentUrl);
                    }

                    // Stays empty unless an account with a current mvpd exists and that mvpd's
                    // lower-cased id is non-blank; in that case it becomes the config value keyed
                    // by that id.
                    String mvpdHash = "";


                    NFLAdobePassAccount account = NFLAdobePassAccount.getInstance();
                    if (account != null)
                    {
                        NLMvpd mvpd = account.getCurrentMvpd();
                        if (mvpd != null)
                        {
                            String mvpdId = mvpd.getId().toLowerCase(Locale.US);
                            if (!StringUtil.isAllBlankSpace(mvpdId))
                            {
                                mvpdHash = ConfigManager.getValue(mvpdId);
                                mLogger.log("mvpdHash: " + mvpdHash);
                            }
                        }
                    }

                    value = ConfigManager.getValue(
                        "hybridStreamUrl",
                        null,
                        new String[]{"mvpdHash", mvpdHash},
                        new String[]{"syncToken", URLEncoder.encode(syncToken)},
                        new String[]{"contentUrl", contentUrl});

                    String hybridHelperUrl = ConfigManager.getValue(
                        "hybridHelperUrl",
                        null,
                        new String[]{"mvpdHash", mvpdHash},
                        new String[]{"syncToken", URLEncoder.encode(syncToken)},
                        new String[]{"contentUrl", contentUrl});

                    // Without a csid, the helper URL is built but never handed to the controller.
                    if (csid != null)
                    {
                        value = replaceCsid(value, csid);
                        hybridHelperUrl = replaceCsid(hybridHelperUrl, csid);
                        if (mVideoController != null)
                        {
                            mVideoController.setHybridHelperUrl(hybridHelperUrl);
                        }
                    }

                    mLogger.log("hybridStreamUrl: \n    " + value);
                } while (false);

                return value;
            }

            /**
             * Swaps the first query parameter that starts with "csid=" for "csid=" plus the new
             * value. For example, "a?x=1&csid=old" with "new" gives "a?x=1&csid=new".
             * String.replace changes every occurrence of that exact text, and a URL with no '?' or
             * no such parameter is returned unchanged.
             */
            private String replaceCsid(String url, String csid)
            {
                String oldCdsidParam = null;

                String queryString = null;

                int index = url.indexOf("?");

                // A found index is always below the length; a trailing '?' yields an empty query
                // with no match.
                if (index >= 0 && index < url.length())
                {
                    queryString = url.substring(index + 1);
                }

                if (queryString != null)
                {
                    String[] params = queryString.split("&");
                    if (params != null && params.length > 0)
                    {
                        for (int i = 0; i < params.length; i++)
                        {
                            // The match is exact and case-sensitive, so "xcsid=" or "CSID=" are
                            // not replaced.
                            if (params[i] != null && params[i].startsWith("csid="))
                            {
                                oldCdsidParam = params[i];
                                break;
                            }
                        }
                    }
                }

                if (oldCdsidParam != null)
                {
                    return url.replace(oldCdsidParam, "csid=" + csid);
                }
                return url;
            }

        }
    }

}
