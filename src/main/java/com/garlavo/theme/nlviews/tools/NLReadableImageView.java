/*
 * Narrows getResHolder to NLImageViewResHolder, so callers reach the image id without a cast.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;

/**
 * A readable view whose holder also keeps its image id.
 */
public interface NLReadableImageView extends NLReadableView {
    @Override
    NLImageViewResHolder getResHolder();
}
