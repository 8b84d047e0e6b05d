/*
 * Checks tracking data against a per-name field template read from a script module, has the
 * module's assemble function build the final object, and hands a non-null result to onTrack. The
 * check flags are one static volatile setting shared by all trackers.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import android.util.Log;

public class JSTracker {

    public static final int CHECK_NONE = 0;
    public static final int CHECK_PARAMS_KEY = 1;
    public static final int CHECK_PARAMS_COUNT = 1 << 1;

    private final JSModule mModule;

    /**
     * Defaults to 3, both checks on; 0 turns both off.
     */
    private static volatile int sCheck = CHECK_PARAMS_KEY | CHECK_PARAMS_COUNT;

    public JSTracker(JSModule module) {
        this.mModule = module;
    }

    public static void setCheckFlags(int flags) {
        sCheck = flags;
    }

    public final void track(String name, JSObject data) {
        JSObject object = assemble(name, data);
        if (object != null) {
            onTrack(object);
        }
    }

    protected void onTrack(JSObject data) {
        Log.d("JS", JSWrapper.toString(data));
    }

    protected JSObject assemble(String name, JSObject data) {
        // Read once so a single call uses one consistent set of flags.
        final int flags = sCheck;

        final JSArray fields = (JSArray) ((JSObject) mModule.filed("templates")).get(name);

        int count = 0;
        // Each template entry names a required key; count ends equal to the template size.
        for (Object key : fields.values()) {
            count++;
            if (!data.containsKey(key)) {
                if ((flags & CHECK_PARAMS_KEY) != 0) {
                    throw new IllegalArgumentException("No such param: " + key);
                }
            }
        }

        // E.g. template [a, b] with data {a, b, c}: the key check passes, but 2 != 3 throws.
        if ((flags & CHECK_PARAMS_COUNT) != 0 && count != data.size()) {
            throw new IllegalArgumentException("Illegal params size.");
        }

        return (JSObject) mModule.function("assemble", name, data);
    }
}
