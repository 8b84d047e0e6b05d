/*
 * Narrows getResHolder to NLTextViewResHolder, so callers reach the colour ids without a cast.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;

/**
 * A readable view whose holder also keeps its text colour ids.
 */
public interface NLReadableTextView extends NLReadableView {
    @Override
    NLTextViewResHolder getResHolder();
}
