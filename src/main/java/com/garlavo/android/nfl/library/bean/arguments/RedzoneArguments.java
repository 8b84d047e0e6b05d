/*
 * Carries a RedZone week and a full-screen flag through a Bundle under the REDZONE keys.
 * createRedzoneBundle writes both, and newInstance reads them back.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks.RedZoneWeek;
import com.garlavo.common.application.extra.Extras;

public class RedzoneArguments {
    public final RedZoneWeek redzoneWeek;
    public final boolean fullscreen;

    /**
     * Never returns null: a null bundle gives a null week and a false flag.
     */
    public static RedzoneArguments newInstance(Bundle bundle) {
        RedZoneWeek redzoneWeek = bundle != null ? (RedZoneWeek)bundle.getSerializable(Extras.key(K.REDZONE.REDZONE)) : null;

        boolean isInFullScreen = bundle != null && bundle.getBoolean(Extras.key(K.REDZONE.FULLSCREEN));

        return new RedzoneArguments(redzoneWeek, isInFullScreen);
    }

    public static Bundle createRedzoneBundle(RedZoneWeek redzoneWeek, boolean isInFullScreen) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.key(K.REDZONE.REDZONE), redzoneWeek);
        bundle.putBoolean(Extras.key(K.REDZONE.FULLSCREEN), isInFullScreen);
        return bundle;
    }

    private RedzoneArguments(RedZoneWeek redzoneWeek, boolean fullscreen) {
        this.redzoneWeek = redzoneWeek;
        this.fullscreen = fullscreen;
    }
}
