/*
 * Hears the result of BaseThinAdobePassAccount.logout.
 */
package com.garlavo.android.adobepass.interfaces.listener;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

public interface AdobeListenerLogout extends AdobeFailedSupporter {
    void onSuccess();
}
