/*
 * Relays an extended player's buffering percentage to the owner's client listener, naming the
 * owner's NeuPlayer as the source.
 */
package com.garlavo.media.core;

class BufferingUpdateForwarder implements AbstractPlayer.OnBufferingUpdateListener {
    final UniformPlayer owner;
    BufferingUpdateForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onBufferingUpdate(AbstractPlayer m, int percent) {
        // Stored even when no listener is set, so the owner's player info still shows the latest
        // percent.
        owner.mPlayerInfo.bufferingPercent = percent;
        if (owner.mBufferingUpdateListener != null) {
            owner.mBufferingUpdateListener.onBufferingUpdate(owner.mNeuPlayer, percent);
        }
    }
}
