// Stand-in for mediarouter-v7's MediaRouteChooserDialog (the library is not served by Maven
// Central): lists the available routes by name; picking one selects it and closes the dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialog extends Dialog {

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        final MediaRouter router = MediaRouter.a(getContext());
        // Every route is listed, where the library lists only enabled routes that match its
        // selector.
        final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>(router.getRoutes());
        final List<String> names = new ArrayList<String>();
        for (MediaRouter.RouteInfo route : routes) {
            names.add(route.b());
        }
        final ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            router.selectRoute(routes.get(position));
            dismiss();
        });
        setContentView(list);
    }
}
