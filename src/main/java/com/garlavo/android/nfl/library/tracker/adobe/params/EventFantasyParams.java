/*
 * Holds fantasy-page tracking values and can build them from app state. newInstance reads the
 * fantasy account username, chooses phone or tablet platform, and maps the account's subscription
 * string to a product SKU before calling the constructor. The string defaults and setters follow
 * the same pattern as the other params classes, and toString prints enum values through getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.common.util.StringUtil;

public class EventFantasyParams implements EventCommonSupport {
	
	private String trackEvent = "pageview";
	private String screenType = "main screen";
	private String profileId;
	private String pageType = "sub section app";
	private String siteType = "league";
	private String gameDay;
	private Platform platform;
	private ProductSKU productSku;
	private String weekName;
	private FantasyPageName fantasyPageName;
	
	public EventFantasyParams(FantasyPageName fantasyPageName, String profileId, Platform platform, ProductSKU productSku, String gameDay,
			String weekName) {
		super();
		this.fantasyPageName = fantasyPageName;
		this.gameDay = gameDay;
		this.platform = platform;
		this.productSku = productSku;
		this.profileId = profileId;
		this.weekName = weekName;
	}

	/**
	 * Game day and week name stay null in this form.
	 */
	public static EventFantasyParams newInstance(FantasyPageName fantasyPageName) {
		return newInstance(fantasyPageName, null, null);
	}

	public static EventFantasyParams newInstance(FantasyPageName fantasyPageName, String gameDay, String weekName) {

		// Every derived value comes from singletons, so the result reflects account and device
		// state at call time.
		NFLFantasyAccount fantasyAccount = NFLFantasyAccount.getInstance();
		String profileId = fantasyAccount.getUsername();

		Platform platform = NFLManager.getInstance().isPhone() ? Platform.MOBILE_WEB_PHONE : Platform.MOBILE_WEB_TABLET;

		ProductSKU productSku = null;
		String subscription = CustomData.getCurrentInstance().getAccount().getSubscription();
		// A blank subscription leaves the SKU null.
		if (StringUtil.isAllBlankSpace(subscription)){
			productSku = null;
		}else {
			// Order matters: the case-sensitive contains test runs first, so "SEASON_PLUS_X" maps
			// to SEASON_PLUS, while the later tests compare the whole string ignoring case, e.g.
			// "weekly" gives WEEKLY and "Team" gives FYT.
			if (subscription.contains("SEASON_PLUS")){
				productSku = ProductSKU.SEASON_PLUS;
			}else if (subscription.equalsIgnoreCase("PLAYOFFS")){
				productSku = ProductSKU.OFFSEASON;
			}else if (subscription.equalsIgnoreCase("TEAM")){
				productSku = ProductSKU.FYT;
			}else if (subscription.equalsIgnoreCase("WEEKLY")){
				productSku = ProductSKU.WEEKLY;
			}else {
				// Any other non-blank value falls back to SEASON; e.g. lowercase "season_plus"
				// fails the case-sensitive contains test and lands here.
				productSku = ProductSKU.SEASON;
			}
		}

		return new EventFantasyParams(fantasyPageName, profileId, platform, productSku, gameDay, weekName);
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

	public String getGameDay() {
		return gameDay;
	}

	public Platform getPlatform() {
		return platform;
	}

	public ProductSKU getProductSku() {
		return productSku;
	}


	public String getWeekName() {
		return weekName;
	}

	public FantasyPageName getFantasyPageName(){
		return fantasyPageName;
	}

	@Override
	public String toString() {
		// Each enum field prints its getValue form, or null when unset; profileId is printed after
		// productSku.
		return "EventFantasyParams [trackEvent=" + trackEvent + ", screenType=" + screenType + ", pageType=" + pageType + ", siteType=" + siteType + ", fantasyPageName=" + (fantasyPageName != null ? fantasyPageName.getValue() : null) +
				", gameDay=" + gameDay + ", platform=" + (platform != null ? platform.getValue() : null) + ", productSku=" + (productSku != null ? productSku.getValue() : null) + ", profileId=" + profileId +
				", weekName=" + weekName + "]";
	}


}
