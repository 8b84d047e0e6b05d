/*
 * Holds the Cast client and remote media player for the current session, and passes player updates
 * on to registered callbacks. setConnection swaps the client and player, enables the connection
 * only while a client is present, and creates a fresh DefaultRemoteMediaPlayerCallbackWrapper for
 * each new non-null client. The consumer returned by getCastConsumer forwards metadata and status
 * updates to whichever wrapper is current. That wrapper then calls each registered callback in the
 * order it was added. Remote controls are built per request as new CastControl objects, optionally
 * tied to a CastProvider taken from the request.
 */
package com.garlavo.android.chromecast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.sample.castcompanionlibrary.cast.a.d;
import com.garlavo.android.chromecast.provider.CastControl;
import com.garlavo.android.chromecast.provider.CastProvider;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;

import java.util.LinkedHashSet;
import java.util.Set;

public class NLCastMediaConnection extends MediaConnection.AbstractMediaConnection {

    public static final String TAG = "CastMediaConnection";

    private RemoteMediaPlayer mRemoteMediaPlayer;

    private GoogleApiClient mConnectedClient;

    /**
     * Package-visible and replaced on each change of client, so callbacks added to an earlier
     * wrapper stop receiving updates once setConnection installs a new one.
     */
    RemoteMediaPlayerCallbackWrapper mRemoteMediaPlayerCallbackWrapper;

    /**
     * Each override runs its super call before forwarding. The null checks cover updates that
     * arrive while no client is set, when the wrapper is null.
     */
    private final d mCastConsumer = new d() {
        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            super.onRemoteMediaPlayerMetadataUpdated();
            if (mRemoteMediaPlayerCallbackWrapper != null) {
                mRemoteMediaPlayerCallbackWrapper.onMetadataUpdated();
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            if (mRemoteMediaPlayerCallbackWrapper != null) {
                mRemoteMediaPlayerCallbackWrapper.onStatusUpdated();
            }
        }
    };

    /**
     * Acts only when the client reference differs, so passing the same client with another player
     * keeps the old player. Switching to null disables the connection, and clears the player and
     * wrapper when a client and player were both held. Switching to a non-null client stores the
     * player and a new, empty wrapper, then enables the connection.
     */
    public void setConnection(GoogleApiClient client, RemoteMediaPlayer player) {
        if(mConnectedClient != client) {
            if (mConnectedClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer = null;
                mRemoteMediaPlayerCallbackWrapper = null;
            }
            if (client != null) {
                mRemoteMediaPlayer = player;
                mRemoteMediaPlayerCallbackWrapper = new DefaultRemoteMediaPlayerCallbackWrapper();
            }
            mConnectedClient = client;
            setEnabled(client != null);
        }
    }

    public GoogleApiClient getConnectedClient() {
        return mConnectedClient;
    }

    public CastControl getRemoteControl() {
        return getRemoteControl(null);
    }

    public CastControl getRemoteControl(CastProvider provider) {
        return new CastControl(this, provider);
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public RemoteMediaPlayerCallbackWrapper getRemoteMediaPlayerCallbackWrapper() {
        return mRemoteMediaPlayerCallbackWrapper;
    }

    @Override
    public CastControl getRemoteControl(MediaControl control, MediaRequest request) {
        // If the request param is absent or is not a CastProvider, the control gets a null
        // provider, the same result as the no-argument overload.
        Object object = request.getParam(CastProvider.KEY);
        return getRemoteControl(object instanceof CastProvider ? (CastProvider) object : null);
    }

    public d getCastConsumer() {
        return mCastConsumer;
    }

    public static interface RemoteMediaPlayerCallback extends RemoteMediaPlayer.OnMetadataUpdatedListener, RemoteMediaPlayer.OnStatusUpdatedListener {
    }

    public static interface RemoteMediaPlayerCallbackWrapper extends RemoteMediaPlayerCallback {
        public void addRemoteMediaPlayerCallback(RemoteMediaPlayerCallback callback);
        public void removeRemoteMediaPlayerCallback(RemoteMediaPlayerCallback callback);
    }

    public static class DefaultRemoteMediaPlayerCallbackWrapper implements RemoteMediaPlayerCallback, RemoteMediaPlayerCallbackWrapper {

        /**
         * Created lazily on the first add. LinkedHashSet ignores a callback that is already
         * present and keeps insertion order for dispatch.
         */
        private Set<RemoteMediaPlayerCallback> mRemoteMediaPlayerCallbacks;

        @Override
        public void addRemoteMediaPlayerCallback(RemoteMediaPlayerCallback callback) {
            if (callback != null) {
                if (mRemoteMediaPlayerCallbacks == null) {
                    mRemoteMediaPlayerCallbacks = new LinkedHashSet<RemoteMediaPlayerCallback>();
                }
                mRemoteMediaPlayerCallbacks.add(callback);
            }
        }

        @Override
        public void removeRemoteMediaPlayerCallback(RemoteMediaPlayerCallback callback) {
            if (callback != null && mRemoteMediaPlayerCallbacks != null) {
                mRemoteMediaPlayerCallbacks.remove(callback);
            }
        }

        /**
         * Does nothing until a callback has been added. Each callback is called once per update,
         * in the order it was first added.
         */
        @Override
        public void onStatusUpdated() {
            if (mRemoteMediaPlayerCallbacks != null) {
                for (RemoteMediaPlayerCallback callback : mRemoteMediaPlayerCallbacks) {
                    callback.onStatusUpdated();
                }
            }
        }

        @Override
        public void onMetadataUpdated() {
            if (mRemoteMediaPlayerCallbacks != null) {
                for (RemoteMediaPlayerCallback callback : mRemoteMediaPlayerCallbacks) {
                    callback.onMetadataUpdated();
                }
            }
        }
    }
}
