/*
 * Receives the outcome of validateToken.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

/**
 * Result of validating a media token; a failure carries the validation server's message.
 */
public interface ValidateMVPDTokenListener extends AdobeListenerSupporter {
    void onValidateTokenSuccess(String token);

    /**
     * ValidateMVPDTokenTask passes the same text as the error's description and as message.
     */
    void onValidateTokenFailed(AdobeFailedSupporter.AdobeError error, String message);
}
