// Stand-in for mediarouter-v7's MediaRouteControllerDialog (the library is not served by Maven
// Central): titled with the selected route's name, it holds the media control view that a
// subclass makes, in the frame with the id media_route_control_frame, over a button that stops
// casting. The stand-in draws no volume slider.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MediaRouteControllerDialog extends Dialog {
    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The stand-in draws no volume slider, so there is none to show or hide. */
    public void setVolumeControlEnabled(boolean enable) {
    }

    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MediaRouter router = MediaRouter.a(getContext());
        if (router.c() != null) {
            setTitle(router.c().b());
        }
        final LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout frame = new FrameLayout(getContext());
        // The id is the app's resource, so that subclasses find the frame by it.
        frame.setId(getContext().getResources().getIdentifier("media_route_control_frame", "id",
                getContext().getPackageName()));
        content.addView(frame);
        final Button disconnect = new Button(getContext());
        disconnect.setText("Stop casting");
        disconnect.setOnClickListener(view -> {
            router.unselect();
            dismiss();
        });
        content.addView(disconnect);
        setContentView(content);
        final View controls = onCreateMediaControlView(savedInstanceState);
        if (controls != null) {
            frame.addView(controls);
        }
    }
}
