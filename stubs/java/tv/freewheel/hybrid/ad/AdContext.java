/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.hybrid.ad.interfaces.IEventListener;

/**
 * Holds the event listeners of an ad by event name.
 */
public class AdContext {
    private final Map<String, List<IEventListener>> mListeners = new HashMap<String, List<IEventListener>>();

    public void addEventListener(String eventName, IEventListener listener) {
        List<IEventListener> listeners = mListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<IEventListener>();
            mListeners.put(eventName, listeners);
        }
        // Only stored: this stub never runs listeners, while the SDK calls them as their event
        // fires.
        listeners.add(listener);
    }

    public void removeEventListener(String eventName, IEventListener listener) {
        final List<IEventListener> listeners = mListeners.get(eventName);
        if (listeners != null)
            listeners.remove(listener);
    }
}
