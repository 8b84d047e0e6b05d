/*
 * Marks the owner prepared when an extended player finishes preparing, which opens its gated
 * queries, then notifies the client listener if one is set.
 */
package com.garlavo.media.core;

class PreparedForwarder implements AbstractPlayer.OnPreparedListener {
    final UniformPlayer owner;
    PreparedForwarder(UniformPlayer co) {
        owner = co;
    }
    @Override
    public void onPrepared(AbstractPlayer m) {
        owner.mIsPrepared = true;
        if (owner.mPreparedListener != null) {
            owner.mPreparedListener.onPrepared(owner.mNeuPlayer);
        }

    }
}
