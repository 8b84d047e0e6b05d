/*
 * Holds download-screen tracking values and implements the common event getters. Four string
 * fields start with fixed defaults and are the only ones with setters; every other value is fixed
 * at construction.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;

public class EventDownloadsParams implements EventCommonSupport {
	
	/**
	 * Defaults such as pageview and main screen stay in effect unless a setter replaces them after
	 * construction.
	 */
	private String trackEvent = "pageview";
	private String screenType = "main screen";
	private String profileId;
	private String pageType = "sub section app";
	private String siteType = "league";
	private String gameDay;
	private String videoId;
	private Platform platform;
	private ProductSKU productSku;
	private StreamType streamType;
	private String weekName;
	
	/**
	 * Arguments are stored as given with no null checks; videoId comes before gameDay in the
	 * parameter list.
	 */
	public EventDownloadsParams(String profileId, String videoId, String gameDay, Platform platform, ProductSKU productSku, StreamType streamType,
			String weekName) {
		super();
		this.profileId = profileId;
		this.videoId = videoId;
		this.gameDay = gameDay;
		this.platform = platform;
		this.productSku = productSku;
		this.streamType = streamType;
		this.weekName = weekName;
	}


	public String getTrackEvent() {
		return trackEvent;
	}

	public void setTrackEvent(String trackEvent) {
		this.trackEvent = trackEvent;
	}

	public String getScreenType() {
		return screenType;
	}

	public void setScreenType(String screenType) {
		this.screenType = screenType;
	}

	/**
	 * Together with getPlatform, getProductSku and getWeekName this satisfies EventCommonSupport.
	 */
	public String getProfileId() {
		return profileId;
	}


	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getSiteType() {
		return siteType;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public String getGameDay() {
		return gameDay;
	}


	public String getVideoId() {
		return videoId;
	}

	public Platform getPlatform() {
		return platform;
	}

	public ProductSKU getProductSku() {
		return productSku;
	}

	/**
	 * Stream type is not part of the common interface and is read only through this getter.
	 */
	public StreamType getStreamType() {
		return streamType;
	}

	public String getWeekName() {
		return weekName;
	}
}
