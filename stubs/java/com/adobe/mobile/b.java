// Stand-in for the analytics SDK's tracking entry point, known to the app only by its obfuscated
// name. No analytics service is reached: it keeps, in order, every state and action it is sent.
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b {

    /**
     * One call as it was given: its kind ("state", "action" or "media"), its name and a copy of
     * its data.
     */
    public static final class Hit {
        public final String kind;
        public final String name;
        public final Map<String, Object> data;

        Hit(String kind, String name, Map<String, ?> data) {
            this.kind = kind;
            this.name = name;
            this.data = data == null ? null : new HashMap<String, Object>(data);
        }
    }

    public static final List<Hit> SENT = new ArrayList<Hit>();

    /** The install referrer last handed in. */
    public static String sReferrer;

    private b() {
    }

    /** Tracks a state (page view). */
    public static void a(String state, Map<String, ?> data) {
        keep("state", state, data);
    }

    /** Tracks an action. */
    public static void b(String action, Map<String, ?> data) {
        keep("action", action, data);
    }

    /** Takes the install referrer from a broadcast. */
    public static void a(Context context, Intent intent) {
        if (intent != null) {
            sReferrer = intent.getStringExtra("referrer");
        }
    }

    static synchronized void keep(String kind, String name, Map<String, ?> data) {
        SENT.add(new Hit(kind, name, data));
    }
}
