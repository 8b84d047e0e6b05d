/*
 * Relays an extended player's seek completion to the owner's client listener, if one is set,
 * naming the owner's NeuPlayer as the source.
 */
package com.garlavo.media.core;

class SeekCompletedForwarder implements AbstractPlayer.OnSeekCompletedListener {
    final UniformPlayer owner;
    SeekCompletedForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onSeekCompleted(AbstractPlayer m) {
        if(owner.mSeekCompletedListener != null) {
            owner.mSeekCompletedListener.onSeekCompleted(owner.mNeuPlayer);
        }
    }
}
