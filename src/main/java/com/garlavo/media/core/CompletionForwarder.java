/*
 * Handles end of stream from an extended player by logging it, stopping the owner, which clears
 * its prepared flag and detaches the display, then notifying the client.
 */
package com.garlavo.media.core;

class CompletionForwarder implements AbstractPlayer.OnCompletionListener {
    final UniformPlayer owner;
    CompletionForwarder(UniformPlayer co) {
        owner = co;
    }

    @Override
    public void onCompletion(AbstractPlayer m) {
        NLog.log(1, "EOS.");
        owner.stop();
        if (owner.mCompletionListener != null) {
            owner.mCompletionListener.onCompletion(owner.mNeuPlayer);
        }
    }
}
