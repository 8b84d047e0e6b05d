/*
 * Passes each of the four full screen system UI events straight to the controller's method of the
 * same name. It keeps no state besides the controller given at construction, and it neither
 * filters nor reorders events.
 */
package com.garlavo.media.control;

/**
 * Routes the VideoView's full screen system UI events to the controller's protected hooks.
 */
class FullScreenCallbacks implements VideoView.FullScreenSystemUiCallbacks {

    final VideoController controller;

    FullScreenCallbacks(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onFullScreenSystemUiEnabled() {
        controller.onFullScreenSystemUiEnabled();
    }

    @Override
    public void onFullScreenSystemUiDisabled() {
        controller.onFullScreenSystemUiDisabled();
    }

    @Override
    public void onFullScreenSystemUiShown() {
        controller.onFullScreenSystemUiShown();
    }

    @Override
    public void onFullScreenSystemUiHidden() {
        controller.onFullScreenSystemUiHidden();
    }
}
