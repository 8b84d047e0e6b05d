/*
 * Builds namespaced extra keys by joining the prefix, the key's class simple name and the key's
 * text with dots; initialize must run first to set the prefix.
 */
package com.garlavo.common.application.extra;

public final class Extras {

    private final static String SEPARATOR = ".";

    private static String sPackagePrefix;

    public static void initialize(String packageName) {
        sPackagePrefix = packageName + SEPARATOR;
    }

    public static String key(ExtraKey key) {
        return sPackagePrefix + key.getClass().getSimpleName() + SEPARATOR + key;
    }
}
