/*
 * A control bar that hosts a media route button and ties the bar's supported state to that
 * button's visibility. The caller's requested value is remembered separately, and the effective
 * value passed to the base bar is the request combined with whether the route provider is
 * currently visible. Whenever the provider refreshes its visibility it calls back into the bar,
 * which reapplies the remembered request, so the bar follows route availability without the caller
 * calling setSupported again.
 */
package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlavo.android.chromecast.R;
import com.garlavo.media.control.impl.CommonControlBar;

public class NLCommonCastControlBar extends CommonControlBar {

    /**
     * The caller's last requested supported state, kept apart from the effective state handed to
     * the base class.
     */
    private boolean mRequestedSupported;
    private CastMediaRouteActionProvider mCastMediaRouteActionProvider;

    public NLCommonCastControlBar(Context context) {
        super(context);
        initialize(context);
    }

    public NLCommonCastControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // Seeds the request from the base bar's current state before the provider exists.
        mRequestedSupported = super.isSupported();
        mCastMediaRouteActionProvider = createCastMediaRouteActionProvider(context);
    }

    /**
     * Subclasses can override this to supply their own provider.
     */
    protected CastMediaRouteActionProvider createCastMediaRouteActionProvider(Context context) {
        return new CastMediaRouteActionProvider(context);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mCastMediaRouteActionProvider.setDialogFactory(factory);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mCastMediaRouteActionProvider.setRouteSelector(selector);
    }

    public CastMediaRouteActionProvider getCastMediaRouteActionProvider() {
        return mCastMediaRouteActionProvider;
    }

    @Override
    public void setSupported(boolean supported) {
        mRequestedSupported = supported;
        // Example: requesting true while no route is visible passes false; a later visibility
        // refresh with a route showing reapplies true and passes true.
        super.setSupported(supported && mCastMediaRouteActionProvider.isVisible());
    }

    /**
     * The provider argument is not used; the stored request is simply reapplied against the
     * provider's current visibility.
     */
    protected void onRefreshVisibility(CastMediaRouteActionProvider castMediaRouteActionProvider){
        setSupported(mRequestedSupported);
    }

    /**
     * Inner class, so it can add its button to the enclosing bar and call back into it on
     * visibility changes.
     */
    public class CastMediaRouteActionProvider extends MediaRouteActionProvider {

        public CastMediaRouteActionProvider(Context context) {
            super(context);
            initialize(context);
        }

        // Adds the route button view to the enclosing control bar.
        private void initialize(Context context) {
            addView(onCreateActionView(),new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public MediaRouteButton onCreateMediaRouteButton() {
            MediaRouteButton mediaRouteButton = super.onCreateMediaRouteButton();
            // Every button this provider creates gets the bar's own background drawable.
            mediaRouteButton.setBackgroundResource(R.drawable.m_button_background_state);
            return mediaRouteButton;
        }

        @Override
        public void refreshVisibility() {
            super.refreshVisibility();
            // Runs after the base refresh so the bar reads the provider's updated visibility.
            onRefreshVisibility(mCastMediaRouteActionProvider);
        }
    }
}
