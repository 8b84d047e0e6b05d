/*
 * Gives a provider's logo URL for a requested logo type; NLMvpd builds it.
 */
package com.garlavo.android.adobepass.interfaces;

/**
 * What a TV provider (MVPD) offers besides its id and name: its logos.
 */
public interface NLMvpdSupporter {

    enum NLMvpdLogoType {
        /** The logo drawn for a light background. */
        LIGHT_BG
    }

    String getLogoUrl(NLMvpdLogoType type);
}
