/*
 * Plugs the NFL cast manager singleton into the shared cast controller screen by overriding its
 * manager lookup.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.activity.NLVideoCastControllerActivity;

public class NFLVideoCastControllerActivity extends NLVideoCastControllerActivity
{
    @Override
    protected NLCastManager getNLCastManagerInstance()
    {
        return NFLCastManager.getInstance();
    }
}
