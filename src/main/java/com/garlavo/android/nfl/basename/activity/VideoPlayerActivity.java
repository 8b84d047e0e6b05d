/*
 * Hosts a single VideoPlayerFragment in R.id.fragment_container and sends back presses to it
 * first. onCreate either builds the fragment from the intent extras or, on recreation, looks up
 * the one the fragment manager restored. Both paths set mVideoPlayerFragment before onBackPressed
 * needs it.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment;

/**
 * Plays one video on its own screen: RedZone, the Network live or an archived show. The intent's
 * extras are the player's VideoArguments.
 */
public class VideoPlayerActivity extends NFLBaseActivity {

    /**
     * Null if the restored container holds no fragment; onBackPressed checks for that before using
     * it.
     */
    private VideoPlayerFragment mVideoPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_activity_video_player);
        // After a recreation the fragment manager has already restored the player.
        if (savedInstanceState == null) {
            mVideoPlayerFragment = new VideoPlayerFragment();
            // The extras bundle is handed over as it is; an intent without extras gives a fragment
            // with null arguments.
            mVideoPlayerFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mVideoPlayerFragment)
                    .commit();
        } else {
            mVideoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    public void onBackPressed() {
        // The player leaves full screen first.
        if (mVideoPlayerFragment != null && mVideoPlayerFragment.onBackPressed()) {
            // A true result means the fragment used the press, so the activity stays open.
            return;
        }
        super.onBackPressed();
    }
}
