package com.garlavo.android.adobepass.interfaces.listener.support;

/**
 * Marks the listeners of the Adobe Pass library, so AdobeLog can name them.
 */
public interface AdobeListenerSupporter {
}
