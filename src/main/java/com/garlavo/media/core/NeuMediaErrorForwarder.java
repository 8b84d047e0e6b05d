/*
 * Relays NeuMediaPlayer playback and download errors to the owner's single client error listener,
 * naming the owner's NeuPlayer as the source each time.
 */
package com.garlavo.media.core;

class NeuMediaErrorForwarder implements NeuMediaPlayer.OnErrorListener {
    final UniformPlayer owner;
    NeuMediaErrorForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public boolean onError(NeuMediaPlayer np, int what, int extra, String message) {
        if (owner.mErrorListener != null) {
            owner.mErrorListener.onError(owner.mNeuPlayer, what, extra, message);
        }
        // Returning false reports the error as not handled, whether or not a client listener
        // exists.
        return false;
    }

    @Override
    public boolean onDownloadError(NeuMediaPlayer np, DataType.DownloadError err) {
        if (owner.mErrorListener != null) {
            owner.mErrorListener.onDownloadError(owner.mNeuPlayer, err);
        }
        return false;
    }

}
