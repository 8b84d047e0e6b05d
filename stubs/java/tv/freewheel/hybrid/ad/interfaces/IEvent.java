/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad.interfaces;

import java.util.Map;

/**
 * An event of the SDK with its data by key.
 */
public interface IEvent {
    Map<String, Object> getData();
}
