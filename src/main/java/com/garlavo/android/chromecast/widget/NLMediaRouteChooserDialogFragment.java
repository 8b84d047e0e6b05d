/*
 * Supplies the route chooser dialog used by the media route button, replacing the default dialog
 * with one built using the CastDialog style.
 */
package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

import com.garlavo.android.chromecast.R;

public class NLMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        // The style resource is passed as the dialog's theme, so the chooser's look comes from
        // CastDialog.
        return new MediaRouteChooserDialog(context,R.style.CastDialog);
    }
}
