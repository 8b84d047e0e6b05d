/*
 * Receives the outcome of BaseThinAdobePassAccount.checkAuthorization, once per call.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

/**
 * Result of an authorization check: the media token and the resource it grants, or the error.
 */
public interface AdobeListenerCheckAuthorization extends AdobeListenerSupporter {
    void onCheckAuthorizationSuccess(String token, String resourceId);

    /**
     * The error holds the SDK's description, or the not-initialized text.
     */
    void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error);
}
