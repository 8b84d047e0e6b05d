/*
 * Base for listeners with a failure callback; AdobeError carries the text.
 */
package com.garlavo.android.adobepass.interfaces.listener.support;

/**
 * A listener that can hear of a failure, and the error it is told.
 */
public interface AdobeFailedSupporter extends AdobeListenerSupporter {

    void onFailed(AdobeError error);

    /**
     * Holds only a description, which may be null; toString returns it unchanged.
     */
    class AdobeError {
        private final String mDescription;

        public AdobeError(final String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }
}
