/*
 * Wraps the Cast manager object kept in mVideoCastManager behind a lifecycle-driven API that host
 * activities call from onCreate, onResume, onPause, onDestroy and their key handlers. The
 * constructor decides once whether casting is enabled: it must be enabled in the configuration and
 * Google Play services must be available. If it is not, mVideoCastManager and mCastMediaConnection
 * stay null, and the null guards turn most public methods into no-ops or defaults. When enabled,
 * mCastConsumer receives connection callbacks. It keeps mCastMediaConnection's client and player
 * in step with the session, and it shows a one-time highlight of the media route button once that
 * button is visible. Callers must pair onResume with onPause and onCreate with onDestroy, because
 * those calls hold the context, the UI-visible flag and the listener registrations.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.sample.castcompanionlibrary.a.a_2;
import com.google.sample.castcompanionlibrary.cast.a.d;
import com.google.sample.castcompanionlibrary.cast.j;
import com.garlavo.android.chromecast.interfaces.CastMatchable;
import com.garlavo.android.chromecast.provider.NLManagerVideoCastConsumerImpl;
import com.garlavo.android.chromecast.provider.NLVideoCastConsumerImpl;
import com.garlavo.android.chromecast.provider.NLVideoMediaRouteDialogFactory;
import com.garlavo.android.chromecast.utils.CastUtil;
import com.garlavo.android.chromecast.utils.NLCastLogUtils;
import com.garlavo.android.chromecast.widget.NLMiniController;

/**
 * Abstract, so a subclass must supply the concrete manager; its protected constructor is the only
 * place the enabled state and the cast objects are set up.
 */
public abstract class NLCastManager {

    static final String S_LOG_TAG = NLCastLogUtils.makeLogTag(NLCastManager.class);

    /**
     * Static, so all instances share it; it caches in memory the persisted first-time flag from
     * CastUtil, so the highlight is shown at most once per process even if the stored flag is slow
     * to be read.
     */
    static boolean sHasShowCaseView = false;

    public static final boolean S_IS_HONEYCOMBORABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public static final String S_ACTION_SET_PARENT = "com.garlavo.android.chromecast.action.set.parent";

    public static final String S_NOTIFICATION_KEY_PARENT = "set_parent";

    /**
     * Starts as the constructor's context, is replaced by the current Activity in onCreate and
     * onResume, and falls back to the application context in clearContext.
     */
    Context mContext;

    private NLCastConfiguration mConfiger;

    private boolean isEnabled;

    private j mVideoCastManager;

    /**
     * True only between onResume and onPause; notifyShowCaseView refuses to show the highlight
     * while it is false.
     */
    private boolean mUiVisible;

    /**
     * Set by addMediaRouterButton and read by notifyShowCaseView; null until a menu button has
     * been added.
     */
    private MenuItem mMediaRouteMenuItem;

    private NLCastMediaConnection mCastMediaConnection;

    private NLDisplayManager mDisplayManager;

    private static final String S_NLCHROMECAST_VERSION = "1.0.2";

    /**
     * Keeps mCastMediaConnection in step with the session: suspension and both kinds of disconnect
     * clear it to null, and recovery or an application connect refill it from getApiClient and
     * getRemoteMediaPlayer.
     */
    private final d mCastConsumer = new NLManagerVideoCastConsumerImpl() {

        @Override
        public void onConnectionSuspended(int cause) {
            super.onConnectionSuspended(cause);
            setConnection(null, null);
        }

        @Override
        public void onConnectivityRecovered() {
            super.onConnectivityRecovered();
            setConnection(getApiClient(), getRemoteMediaPlayer());
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            super.onCastDeviceDetected(info);
            // The assignment inside the condition loads the persisted flag only while the static
            // cache is still false, and it short-circuits once the highlight has been shown. For
            // example, on the first detection with nothing stored, both tests see false, and the
            // callback is posted only on Honeycomb or later.
            if (!sHasShowCaseView && !(sHasShowCaseView = CastUtil.isFtuShown(mContext)) && S_IS_HONEYCOMBORABOVE) {
                // Highlight the MR button the first time a cast device is discovered.
                NLCastLogUtils.logD(S_LOG_TAG, "onCastDeviceDetected. notify handler.");
                // new Handler() binds to the calling thread's Looper, so the callback runs there
                // 1000 ms later, which gives the menu a chance to become visible first; each
                // detection that passes the test posts another callback.
                new Handler().postDelayed(mShowCaseViewCallback, 1000);
            } else {
                NLCastLogUtils.logD(S_LOG_TAG, "onCastDeviceDetected. returned. sHasShowCaseView:false, isFtuShown(mContext):"
                        + sHasShowCaseView + ", S_IS_HONEYCOMBORABOVE: " + S_IS_HONEYCOMBORABOVE);
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            setConnection(null, null);
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            // Sent before the connection is filled in, so the parent Activity is registered with
            // the service as soon as a receiver application is connected.
            setTargetParent();
            setConnection(getApiClient(), getRemoteMediaPlayer());
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            super.onApplicationDisconnected(errorCode);
            setConnection(null, null);
        }

    };

    Runnable mShowCaseViewCallback = new Runnable() {
        @Override
        public void run() {
            // Locks on the Runnable class object, a lock shared across the whole process, and
            // re-checks the flag inside it, so several posted callbacks still show the highlight
            // at most once.
            synchronized (Runnable.class) {
                if (!sHasShowCaseView) {
                    NLCastLogUtils.logI(S_LOG_TAG, "notifyShowCaseView. sHasShowCaseView: false. need show.");
                    // Highlight the MR button the first time a cast device is discovered.
                    if (sHasShowCaseView = notifyShowCaseView(mContext)) {
                        NLCastLogUtils.logI(S_LOG_TAG, "notifyShowCaseView. show successfully, set sHasShowCaseView be true");
                        CastUtil.setFtuShown(mContext);
                    }
                }
            }
        }
    };

    /**
     * Builds the feature flags (notification 4, lockscreen 2, debugging 1) for the VideoCastManager.
     */
    protected int createFeatureParameter(NLCastConfiguration configuration) {
        // Each enabled option adds its bit. For example, notification plus debugging gives 4 | 1 =
        // 5, and nothing enabled gives 0.
        int params = 0;
    	if (configuration.isEnableNotification()) {
            NLCastLogUtils.logI(S_LOG_TAG, "ChromeCast feature enabled  : FEATURE_NOTIFICATION");
            params = 4;
        }
    	if (configuration.isEnableLockscreen()) {
            NLCastLogUtils.logI(S_LOG_TAG, "ChromeCast feature enabled  : FEATURE_LOCKSCREEN");
            params |= 2;
    	}
    	if (configuration.isEnableDebugging()) {
            NLCastLogUtils.logI(S_LOG_TAG, "ChromeCast feature enabled  : FEATURE_DEBUGGING");
            params |= 1;
    	}
        return params;
    }

    protected j createVideoCastManager(Context context, NLCastConfiguration configuration) {
        j result;
        result = j.a(context, mConfiger.getAppId(), configuration.getTargetActivityClass(), null);
        result.c(createFeatureParameter(configuration));
        result.c(configuration.isStopOnDisconnect());
        result.a(context);
        NLCastLogUtils.logI(S_LOG_TAG, "VideoCastManager created :" + result);
        NLCastLogUtils.logI(S_LOG_TAG, "context :" + context);
        NLCastLogUtils.logI(S_LOG_TAG, "configer :" + configuration);
        return result;
    }

    /**
     * @return the mVideoCastManager
     */
    protected j getVideoCastManager() {
        return mVideoCastManager;
    }

    /**
     * @return the mContext
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * @param mContext the mContext to set
     */
    protected void setContext(Context mContext) {
        // The assignment to mContext sits inside the call, so when casting is disabled neither
        // mContext nor the manager is updated.
        if (mVideoCastManager != null) {
            NLCastLogUtils.logI(S_LOG_TAG, "set context to NLCastManager&VideoCastManager: " + mContext);
            mVideoCastManager.a(this.mContext = mContext);
        }
    }

    /**
     * @param configuration the {@link NLCastConfiguration} to set
     */
    public void setCastConfiguration(NLCastConfiguration configuration) {
        NLCastLogUtils.logI(S_LOG_TAG, "setCastConfiguration: " + configuration);
        mConfiger = configuration;
    }

    public NLCastConfiguration getCastConfiguration() {
        return mConfiger;
    }

    /**
     * @return the app id from the configuration
     */
    public String getAppId() {
        return mConfiger.getAppId();
    }

    public MediaRouteDialogFactory getMediaRouteDialogFactory() {
        NLCastLogUtils.logI(S_LOG_TAG, "getMediaRouteDialogFactory: " + NLVideoMediaRouteDialogFactory.getDefault());
        return NLVideoMediaRouteDialogFactory.getDefault();
    }
    
    public boolean onKeyDown(int keyCode) {
        boolean result = false;
        // When casting is disabled, this returns false so the host lets the system handle the key
        // normally.
        if (mVideoCastManager == null) {
            return result;
        }
        // Consumes only the two volume keys, and only while connected; every other key, and any
        // key while disconnected, falls through and returns false.
        if (isConnected()) {
            // taking care of volume related requests
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                NLCastLogUtils.logI(S_LOG_TAG, "onKeyDown: KeyEvent.KEYCODE_VOLUME_UP");
                volumeUp();
                return true;
            } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                NLCastLogUtils.logI(S_LOG_TAG, "onKeyDown: KeyEvent.KEYCODE_VOLUME_DOWN");
                volumeDown();
                return true;
            }
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "onKeyDown, Cast not connected, do nothing.");
        }
        NLCastLogUtils.logI(S_LOG_TAG, "onKeyDown (do nothing), keyCode: " + keyCode);
        return result;
    }

    public boolean onKeyUp(int keyCode) {
        boolean result = false;
        if (mVideoCastManager == null) {
            return result;
        }
        // Consumes the key-up of the same volume keys that onKeyDown consumed, so the system does
        // not react to the release half of the press.
        if (isConnected() && ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode))) {
            NLCastLogUtils.logI(S_LOG_TAG, "onKeyUp, keyCode matched, retrun true");
            return true;
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "onKeyUp, Cast not connected, do nothing.");
        }

        return result;
    }

    protected void volumeUp() {
        if (mVideoCastManager == null) {
            return;
        }
        try {
            NLCastLogUtils.logI(S_LOG_TAG, "action volumeUp");
            // Passes the configured increment unchanged; volumeDown passes the same value negated.
            // Any exception is logged and swallowed, so a volume key never crashes the host.
            mVideoCastManager.b(mConfiger.getVolumeIncrement());
        } catch (Exception e) {
            NLCastLogUtils.logE(S_LOG_TAG, "action volumeUp exception", e);
        }
    }

    protected void volumeDown() {
        if (mVideoCastManager == null) {
            return;
        }
        try {
            NLCastLogUtils.logI(S_LOG_TAG, "action volumeDown");
            mVideoCastManager.b(-mConfiger.getVolumeIncrement());
        } catch (Exception e) {
            NLCastLogUtils.logE(S_LOG_TAG, "action volumeDown exception", e);
        }
    }

    public NLCastMediaConnection getConnection() {
        return mCastMediaConnection;
    }

    protected void setConnection(GoogleApiClient connectedClient, RemoteMediaPlayer remoteMediaPlayer) {
        // mCastMediaConnection is null only when the constructor stopped early because casting was
        // disabled, so callbacks then just log.
        if (mCastMediaConnection == null) {
            NLCastLogUtils.logE(S_LOG_TAG, "setConnection error, mCastMediaConnection is NULL!!!");
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "setConnection connectedClient: " + connectedClient + ", remoteMediaPlayer: "
                    + remoteMediaPlayer);
            mCastMediaConnection.setConnection(connectedClient, remoteMediaPlayer);
        }
    }

    protected boolean notifyShowCaseView(Context context) {
        boolean result = false;
        NLCastLogUtils.logI(S_LOG_TAG, "notifyShowCaseView. context: " + context);
        // All five conditions must hold: a non-null Activity context, a menu button that has been
        // added, that button visible, and the host between onResume and onPause.
        if ((context == null) || !(context instanceof Activity) || (mMediaRouteMenuItem == null) || !mMediaRouteMenuItem.isVisible()
                || !mUiVisible) {
            NLCastLogUtils.logD(S_LOG_TAG, "notifyShowCaseView. context: " + context + ", mMediaRouteMenuItem: "
                    + mMediaRouteMenuItem + ", mMediaRouteMenuItem.isVisible(): "
                    + (mMediaRouteMenuItem == null ? false : mMediaRouteMenuItem.isVisible()) + ", mUiVisible: "
                    + mUiVisible);
            NLCastLogUtils.logD(S_LOG_TAG, "notifyShowCaseView returned false");
            return result;
        }
        return showCaseView((Activity) context);
    }

    protected boolean showCaseView(Activity activity) {
        final boolean result = CastUtil.showCaseView(activity, mConfiger.getShowCaseViewTitle());
        NLCastLogUtils.logI(S_LOG_TAG, "showCaseView. success?: " + result);
        return result;
    }

    public boolean isConnected() {
        // False when casting is disabled or no client is set, which is also the state after every
        // disconnect callback; otherwise it defers to the client's own connection state.
        return (mCastMediaConnection == null) || (mCastMediaConnection.getConnectedClient() == null) ? false : mCastMediaConnection
                .getConnectedClient().isConnected();
    }

    protected NLCastManager(final Context context, final NLCastConfiguration configuration) {
        mContext = context;
        mConfiger = configuration;
        // Called before the enabled check, so the debugging setting is applied even when casting
        // ends up disabled.
        a_2.a(mConfiger.isEnableDebugging());
        // Casting is enabled only when the configuration allows it and Google Play services report
        // SUCCESS for this context.
        setEnabled(mConfiger.isEnableChromeCast() && isGooglePlayServicesAvailable(mContext));
        NLCastLogUtils.logI(S_LOG_TAG, "NLCastManager create instance");
        if (!isEnabled()) {
            NLCastLogUtils.logI(S_LOG_TAG, "ChromeCast is disabled by NLCastConfiguration, returned");
            return;
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "ChromeCast is enabled");
        }

        // Created before the manager so that its cast consumer can be registered right after the
        // manager exists.
        mCastMediaConnection = new NLCastMediaConnection();
        NLCastLogUtils.logI(S_LOG_TAG, "create mCastMediaConnection instance: " + mCastMediaConnection);
        // create a VideoCastManager instance to do all ChromeCast operations
        mVideoCastManager = createVideoCastManager(mContext, mConfiger);
        // Both consumers are registered with the same manager; mCastConsumer's callbacks then feed
        // setConnection on the connection object created above.
        mVideoCastManager.a(mCastConsumer);
        mVideoCastManager.a(mCastMediaConnection.getCastConsumer());
        NLCastLogUtils.logI(S_LOG_TAG, "added CastConsumer to VideoCastManager: " + mCastConsumer);
        NLCastLogUtils.logI(S_LOG_TAG, "added CastMediaConnection CastConsumer to VideoCastManager: " + mCastMediaConnection.getCastConsumer());
    }

    /**
     * @param isEnabled the isEnabled to set
     */
    protected void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }
    
    /**
     * @return true if Notification is enabled
     */
    public boolean isEnabledNotification() {
        return getCastConfiguration().isEnableNotification();
    }

    public void onCreate(Activity activity, NLMiniController miniController) {
        if (mVideoCastManager == null) {
            return;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "onCreate. activity: " + activity + ", miniController:" + miniController);
        // The Activity becomes mContext here; onDestroy later swaps it for the application context
        // through clearContext.
        setContext(activity);
        if (miniController != null) {
            addMiniController(miniController);
        }

        NLCastLogUtils.logI(S_LOG_TAG, "isReconnectIfPossible: " + mConfiger.isReconnectIfPossible());
        if (mConfiger.isReconnectIfPossible()) {
            // Only when the configuration asks for it, the Activity is handed to the manager with
            // false as the second argument.
            mVideoCastManager.a(activity, false);
        }
    }

    public void onDestroy(Activity activity, NLMiniController miniController) {
        if (mVideoCastManager == null) {
            return;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "onDestroy. activity: " + activity + ", miniController:" + miniController);
        if (miniController != null) {
            NLCastLogUtils.logI(S_LOG_TAG, "removed miniController");
            // The listener is removed before the controller, and clearContext then runs even when
            // no controller was passed.
            miniController.removeOnMiniControllerChangedListener(mVideoCastManager);
            removeMiniController(miniController);
        }
        clearContext(activity);
    }

    public void onResume(Activity activity, NLVideoCastConsumerImpl castConsumer) {
        if (mVideoCastManager == null) {
            return;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "onResume. activity: " + activity + ", castConsumer:" + castConsumer);
        // The flag is set before the counter call, so a highlight callback that runs after this
        // sees the UI as visible.
        mUiVisible = true;
        setContext(activity);
        incrementUiCounter();
        if (castConsumer != null) {
            addVideoCastConsumer(castConsumer);
        }
    }

    public void onPause(NLVideoCastConsumerImpl castConsumer) {
        if (mVideoCastManager == null) {
            return;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "onPause. castConsumer:" + castConsumer);
        // Clearing the flag stops notifyShowCaseView from drawing over an Activity that is going
        // away.
        mUiVisible = false;
        decrementUiCounter();
        if (castConsumer != null) {
            removeVideoCastConsumer(castConsumer);
        }
    }

    /**
     * @return the mUiVisible
     */
    public boolean isUiVisible() {
        return mUiVisible;
    }

    public boolean isReadyPlay(final CastMatchable castMatchable) {
        if (mVideoCastManager == null) {
            return false;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "isReadyPlay. castMatchable:" + castMatchable);
        // Both must hold; isConnected already returns false when casting is disabled.
        if (!isEnabled() || !isConnected()) {
            NLCastLogUtils.logI(S_LOG_TAG, "isReadyPlay false. isEnabled():" + isEnabled() + ", isConnected():" + isConnected());
            return false;
        }
        final int playerState = mVideoCastManager.J();
        // An idle or unknown player means nothing is loaded on the receiver, so new media can be
        // loaded without checking what is there.
        if ((playerState == MediaStatus.PLAYER_STATE_IDLE) || (playerState == MediaStatus.PLAYER_STATE_UNKNOWN)) {
            NLCastLogUtils.logI(S_LOG_TAG, "isReadyPlay true. MediaStatus.PLAYER_STATE_IDLE:" + (playerState == MediaStatus.PLAYER_STATE_IDLE)
                    + ", MediaStatus.PLAYER_STATE_UNKNOWN:" + (playerState == MediaStatus.PLAYER_STATE_UNKNOWN));
            return true;
        }
        boolean result = false;
        try {
            // Otherwise the caller-supplied matcher decides whether the current remote media is
            // the same item. If it throws, or if castMatchable is null, the catch returns false.
            result = castMatchable.matches(mVideoCastManager.z());
        } catch (Exception e) {
            NLCastLogUtils.logE(S_LOG_TAG, "isReadyPlay false. catched exception:" + e);
            return false;
        }
        return result;
    }

    public boolean matches(String contentId) {
        NLCastLogUtils.logI(S_LOG_TAG, "matches. contentId: " + contentId);
        MediaInfo mediaInfo = null;
        try {
            // No null guard here: when casting is disabled, the NullPointerException is caught
            // below, mediaInfo stays null and the method returns false.
            mediaInfo = mVideoCastManager.z();
            NLCastLogUtils.logI(S_LOG_TAG, "matches. mediaInfo: " + mediaInfo);
        } catch (Exception e) {
            NLCastLogUtils.logE(S_LOG_TAG, "matches. getRemoteMediaInformation exception", e);
        }
        boolean result = false;
        if (mediaInfo == null) {
            NLCastLogUtils.logI(S_LOG_TAG, "matches. return false, mediaInfo is null");
            return result;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        if (metadata == null) {
            NLCastLogUtils.logI(S_LOG_TAG, "matches. return false, mediaInfo.getMetadata(). metadata: " + metadata);
            return result;
        }

        String applicationId = null;
        if (mContext != null) {
            applicationId = mContext.getPackageName();
        }

        NLCastLogUtils.logI(S_LOG_TAG, "matches. mContext: " + mContext);
        // Both keys must match. The remote application id must equal this app's package name, and
        // the content id must equal the argument. For example, a receiver playing the same content
        // id for another package still returns false.
        if ((applicationId != null) && applicationId.equals(metadata.getString("s_metadata_key_application_id"))) {
            if ((contentId != null) && contentId.equals(metadata.getString("s_metadata_key_content_id"))) {
                NLCastLogUtils.logI(S_LOG_TAG, "matches. returned true.");
                result = true;
            } else {
                NLCastLogUtils.logI(S_LOG_TAG, "matches. returned false. contentId local: " + contentId
                        + ", contentId from receiver:" + metadata.getString("s_metadata_key_content_id"));
            }
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "matches. returned false. applicationId local: " + applicationId + ", applicationId from receiver:"
                    + metadata.getString("s_metadata_key_application_id"));
        }
        return result;
    }

    public NLDisplayManager getDisplayManager(Context context) {
        // Created lazily and cached. After the first call the context argument is ignored, and the
        // cached instance is returned even if a different context is passed.
        if (mDisplayManager == null) {
            // Returns null without caching when neither the argument nor mContext can supply a
            // context, so a later call can still create the instance.
            if ((context == null) && (mContext == null)) {
                return null;
            }
            mDisplayManager = new NLDisplayManager(context == null ? mContext : context);
        }
        return mDisplayManager;
    }

    /**
     * The four synchronized methods below lock on this instance, so registration calls from
     * different threads are serialized.
     */
    public synchronized void addVideoCastConsumer(NLVideoCastConsumerImpl castConsumer) {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.a(castConsumer);
    }

    public synchronized void removeVideoCastConsumer(NLVideoCastConsumerImpl castConsumer) {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.b(castConsumer);
    }

    public synchronized void incrementUiCounter() {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.d();
    }

    public synchronized void decrementUiCounter() {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.e();
    }

    /**
     * @param menu Adds the ChromeCast button to the current {@link Menu}.
     * @param menuResourceId the id passed to the VideoCastManager for the button
     * @return the added menu item, or null if Cast is not enabled
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        if (mVideoCastManager == null) {
            return null;
        }
        // The returned item's action provider is cast to MediaRouteActionProvider, so the menu
        // resource is expected to declare that provider.
        final MenuItem retItem = mVideoCastManager.a(menu, menuResourceId);
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(retItem);
        // The factory getter is called twice here, and each call logs the shared default factory.
        if (getMediaRouteDialogFactory() != null) {
            mediaRouteActionProvider.setDialogFactory(getMediaRouteDialogFactory());
        }
        // Stored so notifyShowCaseView can check that the button exists and is visible before
        // highlighting it.
        mMediaRouteMenuItem = retItem;
        return retItem;
    }

    /**
     * @param miniController Adds a mini-controller to the VideoCastManager.
     */
    public void addMiniController(NLMiniController miniController) {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.a((com.google.sample.castcompanionlibrary.widgets.a_2) miniController);
    }

    /**
     * @param miniController Removes a mini-controller from the VideoCastManager.
     */
    public void removeMiniController(NLMiniController miniController) {
        if (mVideoCastManager == null) {
            return;
        }
        mVideoCastManager.b(miniController);
    }

    public void clearContext(Context context) {
        if (mVideoCastManager == null) {
            return;
        }
        NLCastLogUtils.logI(S_LOG_TAG, "clearContext. context: " + context);
        // Only the same Activity reference is swapped for its application context, so clearing one
        // Activity does not drop a context that another Activity set later; the manager is told
        // about the context in either case.
        if (mContext == context) {
            NLCastLogUtils.logI(S_LOG_TAG, "clearContext. mContext == context: " + (mContext == context));
            mContext = context == null ? null : context.getApplicationContext();
            NLCastLogUtils.logI(S_LOG_TAG, "clearContext. mContext: " + mContext);
        }
        mVideoCastManager.b(context);
    }

    /**
     * Returns the {@link MediaRouteSelector} associated with this VideoCastManager instance.
     */
    public final MediaRouteSelector getMediaRouteSelector() {
        return mVideoCastManager == null ? null : mVideoCastManager.i();
    }

    public GoogleApiClient getApiClient() {
        return mVideoCastManager == null ? null : mVideoCastManager.N();
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mVideoCastManager == null ? null : mVideoCastManager.u();
    }

    public int getPlaybackStatus() {
        // With casting disabled, this reports PLAYER_STATE_IDLE instead of failing, and
        // getIdleReason reports 0.
        return mVideoCastManager == null ? MediaStatus.PLAYER_STATE_IDLE : mVideoCastManager.J();
    }

    public String getDeviceName() {
        return mVideoCastManager == null ? null : mVideoCastManager.h();
    }

    public void stop() {
        if (mVideoCastManager != null) {
            NLCastLogUtils.logI(S_LOG_TAG, "stop called");
            // Exceptions from stopping are logged and swallowed, while disconnect below lets any
            // exception reach the caller.
            try {
                mVideoCastManager.G();
            } catch (Exception e) {
                NLCastLogUtils.logE(S_LOG_TAG, "stop exception", e);
            }
        }
    }

    public void disconnect() {
        if (mVideoCastManager != null) {
            NLCastLogUtils.logI(S_LOG_TAG, "disconnect called");
            mVideoCastManager.g();
        }
    }

    public int getIdleReason() {
        return mVideoCastManager == null ? 0 : mVideoCastManager.K();
    }

    /**
     * Checks that Google Play services are available and shows a toast if they are not.
     * 
     * @param activity
     */
    public static void checkGooglePlayServices(Activity activity) {
        NLCastLogUtils.logI(S_LOG_TAG, "checkGooglePlayServices called. activity: " + activity);
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Only ConnectionResult.SUCCESS counts as available; any other status code is turned into
        // a user-visible message by CastUtil.getMessage.
        final boolean isAvailabe = (googlePlayServicesCheck == ConnectionResult.SUCCESS);

        if (!isAvailabe) {
            String dialogText = CastUtil.getMessage(activity, googlePlayServicesCheck);
            NLCastLogUtils.logI(S_LOG_TAG, "checkGooglePlayServices called. SUCCESS: false. show error message: " + dialogText);
            // Shows a long toast rather than a dialog, so the user is told but the Activity keeps
            // running.
            Toast.makeText(activity, dialogText, Toast.LENGTH_LONG).show();
        } else {
            NLCastLogUtils.logI(S_LOG_TAG, "checkGooglePlayServices called. SUCCESS: true. return");
        }
    }

    /**
     * Returns whether Google Play services are available.
     * 
     * @param context
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // The constructor uses the same test when it decides whether casting is enabled.
        return googlePlayServicesCheck == ConnectionResult.SUCCESS;
    }

    public static String getVersion() {
        return S_NLCHROMECAST_VERSION;
    }

    protected void setTargetParent() {
        NLCastLogUtils.logI(S_LOG_TAG, "setTargetParent.");
        // Skipped when there is no context, no configuration, or no parent Activity configured;
        // nothing is sent in those cases.
        if ((mContext == null) || (mConfiger == null) || (mConfiger.getTargetActivityParent() == null)) {
            NLCastLogUtils.logI(S_LOG_TAG, "setTargetParent. mContext:" + mContext + ", targetActivityParent:"
                    + (mConfiger == null ? null : mConfiger.getTargetActivityParent()));
            return;
        }
        final Intent intent = new Intent(S_ACTION_SET_PARENT);
        // Setting the package limits the intent to a service inside this app, so another app
        // cannot receive the parent value.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(S_NOTIFICATION_KEY_PARENT, mConfiger.getTargetActivityParent());
        // The parent goes in the extra under the key in S_NOTIFICATION_KEY_PARENT, and the service
        // is reached through the action in S_ACTION_SET_PARENT.
        mContext.startService(intent);
    }

}
