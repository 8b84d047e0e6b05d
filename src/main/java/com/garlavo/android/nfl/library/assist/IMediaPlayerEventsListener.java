package com.garlavo.android.nfl.library.assist;

import com.garlavo.android.nfl.library.ui.widget.NFLVideoController;
import com.garlavo.media.control.MediaControl;

/**
 * All the player events a video screen takes from its NFLVideoController.
 */
public interface IMediaPlayerEventsListener extends MediaControl.OnPreparedListener,
        MediaControl.OnCompletionListener, MediaControl.OnRequestRestartListener,
        MediaControl.OnFullScreenChangedListener, MediaControl.OnErrorListener,
        NFLVideoController.INFLVideoEventListener {
}
