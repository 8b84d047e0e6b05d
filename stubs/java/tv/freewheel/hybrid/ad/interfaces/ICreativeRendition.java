/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad.interfaces;

/**
 * The rendition of an ad's creative that is played; its duration is in seconds.
 */
public interface ICreativeRendition {
    double getDuration();
}
