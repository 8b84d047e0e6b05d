// Stand-in for mediarouter-v7's MediaRouter (the library is not served by Maven Central): the
// routes that discovery found, the one selected, and callbacks for both. Nothing is discovered by
// scanning: the one stand-in cast device becomes a route when a test's own call to addRoute makes
// it available, as the cast SDK's route provider would on finding it.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
    }

    /** Returns the router of this process. */
    public static MediaRouter a(Context context) {
        // Unlike the library, this stub checks neither the context nor that the call comes from
        // the main thread.
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    /** Returns the selected route, or null while media plays on this device. */
    public RouteInfo c() {
        // The library never returns null here, since its default route is selected then.
        return mSelectedRoute;
    }

    public List<RouteInfo> getRoutes() {
        return mRoutes;
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** Makes the stand-in cast device available under the given name. */
    public RouteInfo addRoute(String name) {
        final RouteInfo route = new RouteInfo(name);
        mRoutes.add(route);
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** Sends the media to the route: the one selected before is unselected first. */
    public void selectRoute(RouteInfo route) {
        // A null route is accepted here: it unselects, then reports null as selected. The library
        // throws IllegalArgumentException instead.
        if (route != mSelectedRoute) {
            unselect();
            mSelectedRoute = route;
            for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
                callback.onRouteSelected(this, route);
            }
        }
    }

    /** Brings the media back to this device. */
    public void unselect() {
        final RouteInfo route = mSelectedRoute;
        if (route != null) {
            mSelectedRoute = null;
            for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
                callback.onRouteUnselected(this, route);
            }
        }
    }

    public static final class RouteInfo {
        private final String mName;

        RouteInfo(String name) {
            mName = name;
        }

        /** Returns the route's name, shown to the user. */
        public String b() {
            return mName;
        }

        @Override
        public String toString() {
            return "RouteInfo[" + mName + "]";
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
