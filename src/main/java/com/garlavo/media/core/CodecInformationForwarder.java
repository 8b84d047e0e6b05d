/*
 * Relays NeuMediaPlayer's codec-information-ready event to the owner's client listener, if one is
 * set, passing the owner's NeuPlayer in place of the NeuMediaPlayer.
 */
package com.garlavo.media.core;

class CodecInformationForwarder implements NeuMediaPlayer.OnCodecInformationListener {
    final UniformPlayer owner;
    CodecInformationForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onCodecInformationReady(NeuMediaPlayer np) {
        if (owner.mCodecInformationListener != null) {
            owner.mCodecInformationListener.onCodecInformationReady(owner.mNeuPlayer);
        }
    }
}
