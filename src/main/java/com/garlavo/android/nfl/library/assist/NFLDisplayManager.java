/*
 * Thin subclass that passes the context up and narrows the listener setter to its own interface
 * type.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;

import com.garlavo.android.chromecast.NLDisplayManager;

/**
 * The app's name for the cast library's display manager: it tells when a second display (screen
 * mirroring) is connected or goes away.
 */
public class NFLDisplayManager extends NLDisplayManager {

    /**
     * Adds no methods; it lets callers depend on this package's type instead of the library's.
     */
    public interface IDisplayManagerChangedListener extends NLDisplayManager.IDisplayChangedListener {
    }

    public NFLDisplayManager(Context context) {
        super(context);
    }

    public void setOnDisplayManagerChangedListener(IDisplayManagerChangedListener listener) {
        // Passes the listener on unchanged to the library's setter.
        setOnDisplayChangedListener(listener);
    }
}
