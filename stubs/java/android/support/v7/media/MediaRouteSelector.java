// Stand-in for mediarouter-v7's MediaRouteSelector (the library is not served by Maven Central).
// Every route of the stand-in cast device can play what the cast manager sends, so a selector
// carries no categories: having one is what makes routes count.
package android.support.v7.media;

/**
 * Has no categories or builder.
 */
public final class MediaRouteSelector {
}
