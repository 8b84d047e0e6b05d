/*
 * Handles display connect and disconnect events for a VideoPlayerFragment by reading and writing
 * its package-private block flag. A connection while media is loaded releases that media and shows
 * the mirror-block message, and a disconnect restarts playback only when the flag is set.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.assist.NFLDisplayManager;

class DisplayChangedListener implements NFLDisplayManager.IDisplayManagerChangedListener
{

    final VideoPlayerFragment fragment;

    DisplayChangedListener(VideoPlayerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDisplayConnected()
    {
        if(fragment.mVideoController != null && fragment.mVideoController.getMediaRequest()!=null)
        {
            fragment.mBlockVideoWhileCasting = true;

            fragment.mVideoController.releaseMedia();

            String msg = fragment.getString(R.string.GAMES_BLOCK_CHROMECAST_MIRROR);

            fragment.mVideoController.showMessage(msg);
        }
    }

    @Override
    public void onDisplayDisconnected()
    {
        if(fragment.mBlockVideoWhileCasting)
        {
            fragment.startVideo();
        }

        // Cleared on every disconnect, whether or not playback was restarted.
        fragment.mBlockVideoWhileCasting = false;
    }

}
