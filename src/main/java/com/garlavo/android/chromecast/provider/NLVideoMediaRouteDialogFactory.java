/*
 * Singleton dialog factory that makes media route dialogs use the app's own chooser and controller
 * fragments in place of the stock ones.
 */
package com.garlavo.android.chromecast.provider;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.garlavo.android.chromecast.widget.NLMediaRouteChooserDialogFragment;
import com.garlavo.android.chromecast.widget.NLMediaRouteControllerDialogFragment;

public class NLVideoMediaRouteDialogFactory extends MediaRouteDialogFactory {
	/**
	 * Shared instance; the private constructor leaves getDefault as the only way to obtain one.
	 */
	private static final NLVideoMediaRouteDialogFactory sDefault
            = new NLVideoMediaRouteDialogFactory();

	public static NLVideoMediaRouteDialogFactory getDefault() {
		return sDefault;
	}

    private NLVideoMediaRouteDialogFactory() {}

    /**
     * Each call builds a new fragment, so no dialog instance is reused between shows.
     */
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new NLMediaRouteControllerDialogFragment();
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new NLMediaRouteChooserDialogFragment();
    }
}
