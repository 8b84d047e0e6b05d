// Stand-in for mediarouter-v7's MediaRouteButton (the library is not served by Maven Central): a
// button marked "Cast". A click shows the dialog factory's controller dialog fragment while a
// route is selected, else its route chooser. It must sit in a FragmentActivity.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Gravity;
import android.widget.TextView;

public class MediaRouteButton extends TextView {
    private static final String S_DIALOG_TAG = "android.support.v7.app.MediaRouteButton:dialog";

    private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        super(context);
        setText("Cast");
        setGravity(Gravity.CENTER);
        setOnClickListener(view -> showDialog());
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // The library throws on a null selector. This stub only disables the button.
        setEnabled(selector != null);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    public boolean showDialog() {
        // A context that is not a FragmentActivity throws ClassCastException here, where the
        // library throws IllegalStateException.
        final FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        if (fm.findFragmentByTag(S_DIALOG_TAG) != null) {
            return false;
        }
        final DialogFragment dialog = MediaRouter.a(getContext()).c() != null
                ? mDialogFactory.onCreateControllerDialogFragment() : mDialogFactory.onCreateChooserDialogFragment();
        dialog.show(fm, S_DIALOG_TAG);
        return true;
    }
}
