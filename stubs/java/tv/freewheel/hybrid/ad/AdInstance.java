/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad;

import tv.freewheel.hybrid.ad.interfaces.IAdInstance;

/**
 * An ad being played, with the context its listeners are added to.
 */
public abstract class AdInstance implements IAdInstance {
    private final AdContext mAdContext = new AdContext();

    public AdContext getAdContext() {
        return mAdContext;
    }
}
