/*
 * Relays an extended player's buffering on/off flag to the owner's buffering-status listener, if
 * one is set, naming the owner's NeuPlayer rather than the extended player as the source.
 */
package com.garlavo.media.core;

class BufferingStatusForwarder implements AbstractPlayer.OnBufferingStatusListener {
    final UniformPlayer owner;
    BufferingStatusForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onBufferingStatus(final AbstractPlayer np, final boolean bufferingStatus) {
        if (owner.mBufferingStatusListener != null) {
            owner.mBufferingStatusListener.onBufferingStatus(owner.mNeuPlayer, bufferingStatus);
        }
    }
}
