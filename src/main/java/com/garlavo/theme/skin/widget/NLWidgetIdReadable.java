/*
 * Lets code ask a loaded drawable which resource id produced it.
 */
package com.garlavo.theme.skin.widget;

/**
 * A drawable that knows the resource id it was loaded for.
 */
public interface NLWidgetIdReadable {
    int getId();
}
