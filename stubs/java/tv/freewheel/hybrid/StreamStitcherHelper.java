/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid;

import android.app.Activity;
import android.content.Context;

import java.net.URL;

import tv.freewheel.hybrid.utils.Logger;

/**
 * Follows a stream with stitched-in ads from its position and its ID3 metadata. This stand-in
 * contacts no ad server: it only logs what it is given.
 */
public class StreamStitcherHelper {
    private static int sLogLevel;

    private final Logger mLogger = Logger.getLogger(this);
    private final URL mStreamUrl;

    public StreamStitcherHelper(Activity activity, Context context, URL streamUrl) {
        mStreamUrl = streamUrl;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public void start() {
        if (sLogLevel > 0)
            mLogger.debug("start " + mStreamUrl);
    }

    public void stop() {
        if (sLogLevel > 0)
            mLogger.debug("stop " + mStreamUrl);
    }

    public void handleProgressUpdate(long seconds) {
        if (sLogLevel > 1)
            mLogger.verbose("progress " + seconds);
    }

    public void handleMetadata(String frameId, String text, long seconds) {
        if (sLogLevel > 0)
            mLogger.debug("metadata " + frameId + "=" + text + " at " + seconds);
    }
}
