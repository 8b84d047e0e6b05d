/*
 * Passes unknown tags from NeuMediaPlayer to the owner's client listener unchanged; unlike the
 * other relays, no player object goes with them.
 */
package com.garlavo.media.core;

class UnKnownTagForwarder implements NeuPlayer.OnUnKnownTagListener{
    final UniformPlayer owner;
    UnKnownTagForwarder(UniformPlayer co) {
        owner = co;
    }
    @Override
    public void onUnknownTag(DataType.UnKnownTag unknownTag) {
        if (owner.mUnKnownTagListener != null) {
            owner.mUnKnownTagListener.onUnknownTag(unknownTag);
        }
    }
}
