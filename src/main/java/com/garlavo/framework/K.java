/*
 * Groups the framework's extra-key enums; each constant becomes a key string through Extras.key.
 */
package com.garlavo.framework;

import com.garlavo.common.application.extra.ExtraKey;

/**
 * The framework's extra keys.
 */
public final class K {

    public static enum BACKUP implements ExtraKey {
        SERVER_CONFIG, CUSTOM_DATA_PARCELABLE, CUSTOM_DATA_SERIALIZABLE
    }

    public static enum PARAMS implements ExtraKey {
        PAGE
    }
}
