/*
 * Gives empty callbacks, so callers of login and logout override only the outcome they need.
 */
package com.garlavo.android.adobepass.interfaces.listener.thin;

import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

/**
 * Login and logout listener that ignores both outcomes; override what you need.
 */
public class AdobeThinListenerDefault implements AdobeListenerLogout {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed(final AdobeFailedSupporter.AdobeError error) {
    }
}
