/*
 * Holds game-video tracking values behind the common event interface. Ten values are set in the
 * constructor, scores and video type stay null until their setters run, and four string fields
 * carry defaults that setters can replace. toString lists every field except season, printing
 * enums through getValue and null for unset ones.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.PlayOn;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.Scores;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;
import com.garlavo.android.nfl.library.tracker.adobe.type.VideoType;

public class EventGameParams implements EventCommonSupport {
	
	/**
	 * Same defaults as the other event params classes: pageview, main screen, sub section app and
	 * league.
	 */
	private String trackEvent = "pageview";
	private String screenType = "main screen";
	private String profileId;
	private String pageType = "sub section app";
	private String siteType = "league";
	private String matchup;
	private String videoId;
	private Platform platform;
	private ProductSKU productSku;
	/**
	 * Quality is free text, unlike the enum-typed stream and video fields.
	 */
	private String quality;
	/**
	 * Not a constructor argument; stays null unless setScores is called.
	 */
	private Scores scores;
	private StreamType streamType;
	private String weekName;
	/**
	 * Not a constructor argument; stays null unless setVideoType is called.
	 */
	private VideoType videoType;


	private PlayOn playOn;
	private String season;


	/**
	 * Stored as given without checks; matchup comes after videoId, and playOn and season are the
	 * last two arguments.
	 */
	public EventGameParams(String profileId, String videoId, String matchup, Platform platform, ProductSKU productSku, String quality, StreamType streamType,
						   String weekName, PlayOn playOn, String season) {
		super();
		this.profileId = profileId;
		this.videoId = videoId;
		this.matchup = matchup;
		this.platform = platform;
		this.productSku = productSku;
		this.quality = quality;
		this.streamType = streamType;
		this.weekName = weekName;
		this.playOn = playOn;
		this.season = season;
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

	public String getMatchup() {
		return matchup;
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

	public String getQuality() {
		return quality;
	}

	public Scores getScores() {
		return scores;
	}

	public StreamType getStreamType() {
		return streamType;
	}

	public String getWeekName() {
		return weekName;
	}

	public VideoType getVideoType() {
		return videoType;
	}

	public PlayOn getPlayOn() {
		return playOn;
	}

	@Override
	public String toString() {
		// Season is left out of this string; each enum field is checked for null before getValue.
		return "EventGameParams [trackEvent=" + trackEvent + ", screenType=" + screenType + ", pageType=" + pageType + ", siteType=" + siteType + ", profileId=" + profileId
				+ ", videoId=" + videoId + ", matchup=" + matchup + ", platform=" + (platform != null ? platform.getValue() : null) + ", productSku=" + (productSku != null ? productSku.getValue() : null)
				+ ", quality=" + quality + ", scores=" + (scores != null ?scores.getValue() : null) + ", streamType=" + (streamType != null ?streamType.getValue() : null)
				+ ",  weekName=" + weekName + ", videoType=" + (videoType != null ? videoType.getValue() : null) + ", playOn=" + (playOn != null ? playOn.getValue() : null) + "]";
	}

	public void setScores(Scores scores) {
		this.scores = scores;
	}

	public void setVideoType(VideoType videoType) {
		this.videoType = videoType;
	}

	public String getSeason() {
		return season;
	}
}
