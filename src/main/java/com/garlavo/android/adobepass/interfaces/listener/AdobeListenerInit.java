/*
 * Hears the end of init; onFailed covers disabled Adobe Pass and a refused requestor.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

/**
 * Told when the account has set up its requestor and learnt whether a user is signed in.
 */
public interface AdobeListenerInit extends AdobeFailedSupporter {
    void onSuccess();
}
