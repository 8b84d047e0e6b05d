// Stand-in for the cast companion library's video cast manager (obfuscated name cast.j), working
// against the mediarouter stand-in's routes. A route that is added counts as a detected cast
// device; selecting it connects a session, launches the receiver application and hands out the
// device's remote media player, whose updates reach the consumers; unselecting it, or
// disconnecting, ends the session. Each device keeps its player, so media that was not stopped is
// still there on the next session. The stand-in shows no dialogs, notifications or
// lock-screen controls of its own and discovers by no scanning, so the calls that steer those do
// nothing.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.sample.castcompanionlibrary.cast.a.d;
import com.google.sample.castcompanionlibrary.cast.b.b;
import com.google.sample.castcompanionlibrary.widgets.a_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class j {
    private static j sInstance;

    private final MediaRouter mRouter;
    private final MediaRouteSelector mSelector = new MediaRouteSelector();
    private final String mApplicationId;
    private final Class<?> mTargetActivity;
    private final Set<d> mConsumers = new CopyOnWriteArraySet<d>();
    private final Map<MediaRouter.RouteInfo, RemoteMediaPlayer> mPlayers =
            new HashMap<MediaRouter.RouteInfo, RemoteMediaPlayer>();
    private boolean mStopOnDisconnect;
    /**
     * A fixed starting volume; the library reads the volume from the device instead.
     */
    private double mVolume = 0.5;
    private MediaRouter.RouteInfo mRoute;
    private GoogleApiClient mApiClient;
    private RemoteMediaPlayer mRemoteMediaPlayer;

    private j(Context context, String applicationId, Class<?> targetActivity) {
        mApplicationId = applicationId;
        mTargetActivity = targetActivity;
        mRouter = MediaRouter.a(context);
        mRouter.addCallback(new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                for (d consumer : mConsumers) {
                    consumer.onCastDeviceDetected(route);
                    consumer.onCastAvailabilityChanged(true);
                }
            }

            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                startSession(route);
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route == mRoute) {
                    endSession();
                }
            }
        });
    }

    /** Makes the application's cast manager the first time; later calls return that one. */
    public static synchronized j a(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        // The data namespace is ignored here, though the library opens a data channel on it, so
        // consumers never hear of a data message.
        if (sInstance == null) {
            sInstance = new j(context, applicationId, targetActivity);
        }
        return sInstance;
    }

    public static synchronized j r() throws com.google.sample.castcompanionlibrary.cast.b.a_2 {
        if (sInstance == null) {
            throw new com.google.sample.castcompanionlibrary.cast.b.a_2("the cast manager is not made yet");
        }
        return sInstance;
    }

    /** Features: notification 4, lock screen 2, debugging 1. The logger has its own switch. */
    public void c(int features) {
    }

    /** Whether a disconnect stops the media on the receiver too. */
    public void c(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    /** Sets the screen that the library's own dialogs would use. */
    public void a(Context context) {
    }

    /** Clears the screen set by a(Context). */
    public void b(Context context) {
    }

    /** Counts a visible screen; the library scans and notifies by it. */
    public void d() {
    }

    /** Counts a screen that is no longer visible. */
    public void e() {
    }

    /** Resumes a session that was lost; a stand-in session ends only by a disconnect. */
    public void a(Activity activity, boolean showDialog) {
    }

    public void a(d consumer) {
        if (consumer != null) {
            mConsumers.add(consumer);
        }
    }

    public void b(d consumer) {
        mConsumers.remove(consumer);
    }

    public void a(a_2 miniController) {
        miniController.a(this);
    }

    public void b(a_2 miniController) {
        miniController.a((j) null);
    }

    /** Gives the route selector to the media route action provider of the menu item. */
    public MenuItem a(Menu menu, int menuResourceId) {
        final MenuItem item = menu.findItem(menuResourceId);
        ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(mSelector);
        return item;
    }

    public MediaRouteSelector i() {
        return mSelector;
    }

    public GoogleApiClient N() {
        return mApiClient;
    }

    public RemoteMediaPlayer u() {
        return mRemoteMediaPlayer;
    }

    /** Returns the receiver's player state, idle while there is no session. */
    public int J() {
        return mRemoteMediaPlayer == null ? MediaStatus.PLAYER_STATE_IDLE
                : mRemoteMediaPlayer.getMediaStatus().getPlayerState();
    }

    public int K() {
        return mRemoteMediaPlayer == null ? MediaStatus.IDLE_REASON_NONE
                : mRemoteMediaPlayer.getMediaStatus().getIdleReason();
    }

    /** Returns the connected device's name. */
    public String h() {
        return mRoute == null ? null : mRoute.b();
    }

    public Class<?> E() {
        return mTargetActivity;
    }

    public MediaInfo z() throws b, com.google.sample.castcompanionlibrary.cast.b.d {
        checkConnectivity();
        return mRemoteMediaPlayer.getMediaInfo();
    }

    /** Changes the device volume by the step, within 0 to 1. */
    public void b(double step) throws b, com.google.sample.castcompanionlibrary.cast.b.d {
        checkConnectivity();
        // The library asks the device to set the volume and reports the change when the device
        // answers; this stub clamps and reports it at once, always unmuted, so a step of 0.2 from
        // 0.9 gives 1.
        mVolume = Math.max(0, Math.min(1, mVolume + step));
        for (d consumer : mConsumers) {
            consumer.onVolumeChanged(mVolume, false);
        }
    }

    /** Stops the media on the receiver. */
    public void G() throws b, com.google.sample.castcompanionlibrary.cast.b.d {
        checkConnectivity();
        mRemoteMediaPlayer.stop(mApiClient);
    }

    /** Pauses playing media, else plays it; media that was stopped is loaded again from the start. */
    public void I() throws com.google.sample.castcompanionlibrary.cast.b.a_2, com.google.sample.castcompanionlibrary.cast.b.d,
            b {
        checkConnectivity();
        final MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
        if (J() == MediaStatus.PLAYER_STATE_PLAYING) {
            mRemoteMediaPlayer.pause(mApiClient);
        } else if (J() != MediaStatus.PLAYER_STATE_IDLE) {
            mRemoteMediaPlayer.play(mApiClient);
        } else if (mediaInfo != null) {
            mRemoteMediaPlayer.load(mApiClient, mediaInfo, true, 0);
        } else {
            throw new com.google.sample.castcompanionlibrary.cast.b.a_2("no media to play");
        }
    }

    /** Opens the target activity for the media on the receiver. */
    public void e(Context context) throws b, com.google.sample.castcompanionlibrary.cast.b.d {
        checkConnectivity();
        final Intent intent = new Intent(context, mTargetActivity);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Disconnects from the device: the router brings the media back to this device. */
    public void g() {
        mRouter.unselect();
    }

    private void checkConnectivity() throws com.google.sample.castcompanionlibrary.cast.b.d {
        if (mApiClient == null || !mApiClient.isConnected()) {
            throw new com.google.sample.castcompanionlibrary.cast.b.d("not connected to a cast device");
        }
    }

    private void startSession(MediaRouter.RouteInfo route) {
        mRoute = route;
        mApiClient = new GoogleApiClient();
        mApiClient.connect();
        for (d consumer : mConsumers) {
            consumer.onConnected();
        }
        RemoteMediaPlayer player = mPlayers.get(route);
        // The library takes wasLaunched from the device's answer to the launch; here it is true
        // only for the first session on this route, when no player was kept for it yet.
        final boolean wasLaunched = player == null;
        if (wasLaunched) {
            player = new RemoteMediaPlayer();
            mPlayers.put(route, player);
        }
        player.setOnStatusUpdatedListener(() -> {
            for (d consumer : mConsumers) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        });
        player.setOnMetadataUpdatedListener(() -> {
            for (d consumer : mConsumers) {
                consumer.onRemoteMediaPlayerMetadataUpdated();
            }
        });
        mRemoteMediaPlayer = player;
        // The library passes the session id the device gives; this stub makes a random one for
        // each session.
        final String sessionId = UUID.randomUUID().toString();
        for (d consumer : mConsumers) {
            consumer.onApplicationConnected(new ApplicationMetadata(mApplicationId), sessionId, wasLaunched);
        }
    }

    private void endSession() {
        if (mStopOnDisconnect) {
            mRemoteMediaPlayer.stop(mApiClient);
        }
        mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
        mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
        mApiClient.disconnect();
        mApiClient = null;
        mRemoteMediaPlayer = null;
        mRoute = null;
        for (d consumer : mConsumers) {
            consumer.onDisconnected();
        }
    }
}
