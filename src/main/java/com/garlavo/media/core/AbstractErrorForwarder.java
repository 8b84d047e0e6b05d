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
    public boolean onError(AbstractPlayer m, int what, int extra, String name) {
        // The client listener gives no answer, so the error is reported as not handled.
        if(owner.mErrorListener != null) {
            owner.mErrorListener.onError(owner.mNeuPlayer, what, extra, name);
        }
        return false;
   }
}
