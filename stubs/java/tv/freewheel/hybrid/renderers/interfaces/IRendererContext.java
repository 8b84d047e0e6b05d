/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.renderers.interfaces;

import tv.freewheel.hybrid.ad.interfaces.IAdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;

/**
 * What the SDK gives a renderer: its constants, the ad it renders, and the way to report events.
 */
public interface IRendererContext {
    IConstants getConstants();

    void setRendererCapability(String eventName, int status);

    IAdInstance getAdInstance();

    void dispatchEvent(String eventName);
}
