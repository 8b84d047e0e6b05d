package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

/**
 * This class extends the MediaRouteControllerDialogFragment to use a custom implementation of NLMediaRouteControllerDialog.
 */
public class NLMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    // Create a NLController.
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // Create a NLRouteControllerDialog instead of a simple MediaRouteControllerDialog
        NLMediaRouteControllerDialog nlMediaRouteControllerDialog = new NLMediaRouteControllerDialog(context);
        // Disable the volume control.
        nlMediaRouteControllerDialog.setVolumeControlEnabled(false);
        // The dialog registers its own listener in its constructor and removes it when stopped or
        // detached, so each dialog created here manages its callbacks itself.
        return nlMediaRouteControllerDialog;
    }

}
