package com.garlavo.theme.nlviews.tools.holder;

/**
 * Marks the holders that NL views hand out through getResHolder.
 */
public interface NLReadableResHolder {
}
