/*
 * Joins refresh with access to the view's NLViewResHolder; the image and text variants narrow that
 * holder's type.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;

/**
 * An NL view that keeps the resource ids it was given, so refresh() can apply them again.
 */
public interface NLReadableView extends NLActionRefresh {
    NLViewResHolder getResHolder();
}
