package com.garlavo.media.core;

/**
 * Forwards extended-player errors to the client error listener.
 */
class AbstractErrorForwarder implements AbstractPlayer.OnErrorListener{
    final UniformPlayer owner;
    AbstractErrorForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onError(AbstractPlayer m, int what, int extra, String name) {
        // The extended player expects no handled flag, so the client's answer is dropped.
        if(owner.mErrorListener != null) {
            owner.mErrorListener.onError(owner.mNeuPlayer, what, extra, name);
        }
   }
}
