/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad.interfaces;

/**
 * One ad being played.
 */
public interface IAdInstance {
    ICreativeRendition getActiveCreativeRendition();
}
