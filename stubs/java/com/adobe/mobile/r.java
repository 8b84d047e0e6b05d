// Stand-in for the analytics SDK's media measurement, known to the app only by its obfuscated
// name. No analytics service is reached: it keeps the media opened, adds up the seconds played
// between play and stop, tells the media's callback when a milestone is passed or the media
// completes, and keeps what is tracked in b.SENT.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class r {

    /** Callback of an opened media. */
    public interface a_2<T> {
        void call(T state);
    }

    private static final class Media {
        final B settings;
        final a_2<C> callback;
        final C state;
        double playedFrom = -1;

        Media(B settings, a_2<C> callback) {
            this.settings = settings;
            this.callback = callback;
            state = new C();
        }
    }

    private static final Map<String, Media> OPENED = new HashMap<String, Media>();

    private r() {
    }

    /** Creates the settings for a media. */
    public static B a(String name, double length, String playerName, String playerId) {
        return new B(name, length);
    }

    /** Opens a media under its settings' name. */
    public static synchronized void a(B settings, a_2<C> callback) {
        OPENED.put(settings.a, new Media(settings, callback));
    }

    /** Play from an offset in seconds. */
    public static synchronized void a(String name, double offset) {
        Media media = OPENED.get(name);
        if (media != null) {
            media.playedFrom = offset;
        }
    }

    /** Complete at an offset in seconds. */
    public static synchronized void b(String name, double offset) {
        Media media = OPENED.get(name);
        if (media != null && !media.state.n) {
            played(media, offset);
            media.state.n = true;
            notify(media);
        }
    }

    /** Stop at an offset in seconds. */
    public static synchronized void c(String name, double offset) {
        Media media = OPENED.get(name);
        if (media != null) {
            played(media, offset);
        }
    }

    /** Closes a media. */
    public static synchronized void a(String name) {
        OPENED.remove(name);
    }

    /** Tracks data for an opened media. */
    public static void a(String name, Map<String, ?> data) {
        b.keep("media", name, data);
    }

    private static void played(Media media, double offset) {
        if (media.playedFrom < 0) {
            return;
        }
        media.state.l += Math.max(0, offset - media.playedFrom);
        media.playedFrom = -1;
        if (media.settings.f == null || media.settings.b <= 0) {
            return;
        }
        int percent = (int) (offset * 100 / media.settings.b);
        for (String milestone : media.settings.f.split(",")) {
            int value = Integer.parseInt(milestone.trim());
            if (value > media.state.h && value <= percent) {
                media.state.h = value;
                notify(media);
            }
        }
    }

    private static void notify(Media media) {
        if (media.callback != null) {
            media.callback.call(media.state);
        }
    }
}
