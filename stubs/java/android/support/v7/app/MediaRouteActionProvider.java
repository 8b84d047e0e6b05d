// Stand-in for mediarouter-v7's MediaRouteActionProvider (the library is not served by Maven
// Central): provides the route button, and is visible while it has a selector and a route is
// available; it refreshes its visibility as routes are added.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

import java.lang.ref.WeakReference;

public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
        mRouter = MediaRouter.a(context);
        mRouter.addCallback(new RouterCallback(this));
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // Unlike mediarouter-v7, which throws IllegalArgumentException on a null selector, this
        // stub takes null, and a null selector hides the item.
        if (selector != mSelector) {
            mSelector = selector;
            if (mButton != null) {
                mButton.setRouteSelector(selector);
            }
            refreshVisibility();
        }
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
        if (mButton != null) {
            mButton.setDialogFactory(factory);
        }
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        mButton = onCreateMediaRouteButton();
        mButton.setRouteSelector(mSelector);
        mButton.setDialogFactory(mDialogFactory);
        return mButton;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        // The library asks the router whether a route matching the selector is available. Here any
        // route counts, and the selector's contents are ignored.
        return mSelector != null && !mRouter.getRoutes().isEmpty();
    }

    /** Holds its provider weakly, so that the router does not keep the screens of old providers. */
    private static final class RouterCallback extends MediaRouter.Callback {
        private final WeakReference<MediaRouteActionProvider> mProvider;

        RouterCallback(MediaRouteActionProvider provider) {
            mProvider = new WeakReference<MediaRouteActionProvider>(provider);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            final MediaRouteActionProvider provider = mProvider.get();
            if (provider != null) {
                provider.refreshVisibility();
            } else {
                router.removeCallback(this);
            }
        }
    }
}
