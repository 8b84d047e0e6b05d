/*
 * Relays an extended player's new video width and height to the owner's client size listener, if
 * one is set, naming the owner's NeuPlayer as the source.
 */
package com.garlavo.media.core;

class VideoSizeChangedForwarder implements AbstractPlayer.OnVideoSizeChangedListener {
    final UniformPlayer owner;
    VideoSizeChangedForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onVideoSizeChanged(AbstractPlayer m, int width, int height) {
        if(owner.mVideoSizeChangedListener != null) {
            owner.mVideoSizeChangedListener.onVideoSizeChanged(owner.mNeuPlayer, width, height);
        }
    }
}
