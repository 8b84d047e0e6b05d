// Stand-in for mediarouter-v7's MediaRouteDialogFactory (the library is not served by Maven
// Central): makes the dialog fragments that a route button shows.
package android.support.v7.app;

public class MediaRouteDialogFactory {

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
