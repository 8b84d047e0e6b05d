/*
 * Static media helpers: one asks the system audio manager for music focus, the other checks
 * through Util whether a URI names an HLS source.
 */
package com.garlavo.media.control.util;

import android.content.Context;
import android.media.AudioManager;

import com.garlavo.media.core.Util;

import java.net.URI;

public final class MediaUtil {

    private MediaUtil() {
    }

    /**
     * Takes the audio focus for music, which asks other players to pause.
     */
    public static void pauseAudio(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service skips the request silently.
        if (audioManager != null)
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static boolean isM3u8DataSource(URI uri) {
        return Util.isHLSDataSource(uri.toString());
    }
}
