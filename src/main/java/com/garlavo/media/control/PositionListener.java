/*
 * Passes each position update from the player to the bound VideoController, which receives only
 * the position.
 */
package com.garlavo.media.control;

/**
 * Routes position updates to the controller's protected hook; the duration is dropped.
 */
class PositionListener implements MediaControl.OnPositionUpdateListener {

    /**
     * The controller the updates go to; fixed when the listener is created.
     */
    final VideoController controller;

    PositionListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onPositionUpdate(long position, long duration) {
        controller.onPositionUpdate(position);
    }
}
