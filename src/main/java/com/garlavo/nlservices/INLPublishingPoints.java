/*
 * Resolves a playback URL from a url and NLPublishingPoints.
 */
package com.garlavo.nlservices;

import com.garlavo.nlservices.bean.NLPublishingPoints;

public interface INLPublishingPoints {

	String getPlaybackURL(String url, NLPublishingPoints ppts);
}
