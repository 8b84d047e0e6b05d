/*
 * Holds the parameters for one tracked video event. Four string labels start with preset defaults
 * and can be replaced through setters. The other eight values are set once by the constructor and
 * can only be read back. toString lists every field and writes each enum field as its getValue
 * string rather than its constant name.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.PlayOn;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;

public class EventNFLNParams implements EventCommonSupport
{
    /**
     * Defaults to pageview. This and the next three labels are the only fields with setters, so
     * they are the only values that can change after construction.
     */
    private String trackEvent = "pageview";

    private String screenType = "main screen";

    private String pageType = "sub section app";

    private String siteType = "league";

    /**
     * Like the seven fields after it, this is assigned only in the constructor and has no setter.
     */
    private String videoId;

    private Platform platform;

    private ProductSKU productSku;

    private String quality;

    private StreamType streamType;

    private String profileId;

    private String weekName;

    private PlayOn playOn;

    /**
     * profileId comes first here even though it is declared near the end, so callers must follow
     * this parameter order, not the field order. No argument is checked, so nulls are stored as
     * given.
     */
    public EventNFLNParams(String profileId, String videoId, Platform platform, ProductSKU productSku, String quality,
                           StreamType streamType, String weekName, PlayOn playOn)
    {
        super();
        this.videoId = videoId;
        this.platform = platform;
        this.productSku = productSku;
        this.quality = quality;
        this.streamType = streamType;
        this.profileId = profileId;
        this.weekName = weekName;
        this.playOn = playOn;
    }

    public String getTrackEvent()
    {
        return trackEvent;
    }

    public void setTrackEvent(String trackEvent)
    {
        this.trackEvent = trackEvent;
    }

    public String getScreenType()
    {
        return screenType;
    }

    public void setScreenType(String screenType)
    {
        this.screenType = screenType;
    }

    /**
     * There is no matching setter, so the profile ID stays as it was built.
     */
    public String getProfileId()
    {
        return profileId;
    }

    public String getPageType()
    {
        return pageType;
    }

    public void setPageType(String pageType)
    {
        this.pageType = pageType;
    }

    public String getSiteType()
    {
        return siteType;
    }

    public void setSiteType(String siteType)
    {
        this.siteType = siteType;
    }

    public String getVideoId()
    {
        return videoId;
    }

    public Platform getPlatform()
    {
        return platform;
    }

    public ProductSKU getProductSku()
    {
        return productSku;
    }

    public String getQuality()
    {
        return quality;
    }

    public StreamType getStreamType()
    {
        return streamType;
    }

    public String getWeekName()
    {
        return weekName;
    }

    public PlayOn getPlayOn()
    {
        return playOn;
    }

    /**
     * Each enum field is null-checked before getValue is called, so a missing platform prints as
     * platform=null instead of throwing. String fields are appended directly, and StringBuilder
     * also writes a null one as null.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("EventNFLNParams [trackEvent=").append(trackEvent).append(", screenType=").append(screenType)
                .append(", pageType=").append(pageType).append(", siteType=").append(siteType).append(", videoId=")
                .append(videoId).append(", platform=").append(platform != null ? platform.getValue() : null)
                .append(", productSku=").append(productSku != null ? productSku.getValue() : null).append(", quality=")
                .append(quality).append(", streamType=").append(streamType != null ? streamType.getValue() : null)
                .append(", profileId=").append(profileId).append(", weekName=").append(weekName).append(", playOn=")
                .append(playOn != null ? playOn.getValue() : null).append("]");
        return builder.toString();
    }

}
