/*
 * Defers VideoPlayerFragment.playVideo for one URL; the fragment queues it as a pending task while
 * it is paused and not casting.
 */
package com.garlavo.android.nfl.library.ui.fragment;

class PlayVideoRunnable implements Runnable
{

    final VideoPlayerFragment fragment;

    final String videoUrl;

    PlayVideoRunnable(VideoPlayerFragment f, String url)
    {
        fragment = f;
        videoUrl = url;
    }

    @Override
    public void run()
    {
      fragment.playVideo(videoUrl);
    }

}
