/*
 * Keeps a cast control bar's visibility in step with whether its media route provider reports a
 * route, using GONE so the hidden button takes no space. On devices that NFLManager does not
 * report as a phone, the parent ViewGroup is shown or hidden along with the button. A static flag
 * remembers the last state, so a log line is written only when availability changes.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlavo.android.chromecast.widget.NLCommonCastControlBar;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;

/**
 * Descritpion: 定制的CastButton
 * Class: NFLCastButton
 */
public class NFLCastButton extends NLCommonCastControlBar {

    /**
     * Each button gets its own logger, used for both the change log and the null-provider error.
     */
    private NFLLogger mNflCastLog = new NFLLogger();

    public NFLCastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so it is shared by every NFLCastButton. It starts null, so the first refresh always
     * logs. After that, only a flip is logged: true, true, false writes two lines.
     */
    private static Boolean mButtonVisibile;

    @Override
    protected void onRefreshVisibility(CastMediaRouteActionProvider mediaRouteProvider) {
        // The base class runs first, so the setVisibility calls below override whatever visibility
        // it set.
        super.onRefreshVisibility(mediaRouteProvider);
        if (mediaRouteProvider != null) {
            boolean isAvailable = mediaRouteProvider.isVisible();
            if (NFLManager.getInstance().isPhone()) {
                setVisibility(isAvailable ? VISIBLE : GONE);
                if (mButtonVisibile == null || mButtonVisibile.booleanValue() != isAvailable) {
                    mButtonVisibile = isAvailable;
                    mNflCastLog.log("Cast Button refresh visibile: " + isAvailable);
                }
            } else {
                setVisibility(isAvailable ? VISIBLE : GONE);
                // On non-phone layouts the enclosing container is hidden as well, so the whole
                // cast panel leaves the layout when no route exists.
                ViewGroup parentLayout = (ViewGroup) getParent();
                if (parentLayout != null) {
                    parentLayout.setVisibility(isAvailable ? VISIBLE : GONE);
                }
                if (mButtonVisibile == null || mButtonVisibile.booleanValue() != isAvailable) {
                    mButtonVisibile = isAvailable;
                    mNflCastLog.log("Cast Button refresh visibile: " + isAvailable);
                }
            }
        } else {
            // With no provider, visibility is left as it was and only the error is logged.
            mNflCastLog.logError("Cast Button refresh: mediaRouteProvider is NULL!");
        }
    }
}
