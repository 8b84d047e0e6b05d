/*
 * Names cache files by the decimal form of the key's String hash code, which may be negative, such
 * as "-1234"; keys with equal hash codes share one name.
 */
package com.garlavo.common.connection.cache.disc.naming.impl;

import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    private static HashCodeFileNameGenerator sInstance;

    public static HashCodeFileNameGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new HashCodeFileNameGenerator();
        }

        return sInstance;
    }

    @Override
    public String generate(String input) {
        return String.valueOf(input.hashCode());
    }

}
