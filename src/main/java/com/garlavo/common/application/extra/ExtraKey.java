package com.garlavo.common.application.extra;

/**
 * Marks the enums whose constants name extras; see {@link Extras#key(ExtraKey)}.
 */
public interface ExtraKey {
}
