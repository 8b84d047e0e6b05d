/*
 * Lists the two resource kinds a skin may override.
 */
package com.garlavo.theme.skin.bean;

/**
 * Resource types the skin can replace; each name is both the Android resource type and the
 * skin's folder for it.
 */
public enum ResType {
    drawable, color
}
