/*
 * Holds the parameters for a SKU selection event. It has the same six profile, platform, category,
 * week, language and auth fields as the sign-in and register holders, plus the clicked SKU. Every
 * value is set by the constructor, and there are no setters.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;
import com.garlavo.android.nfl.library.tracker.adobe.type.SKUClick;

public class EventSKUsParams implements EventAppSupport
{
    private String profileId;

    private Platform platform;

    private ProductCat productCat;

    private String weekName;

    private String landingLanguage;

    private AuthStatus authStatus;

    /**
     * The selected SKUClick, appended as the constructor's last argument. This is the only field
     * that the sign-in and register holders do not have.
     */
    private SKUClick skuClick;

    /**
     * authStatus comes before landingLanguage, the reverse of the field order. Nothing is
     * validated, so any argument may be null.
     */
    public EventSKUsParams(String profileId, Platform platform, ProductCat productCat, String weekName,
                           AuthStatus authStatus, String landingLanguage, SKUClick skuClick)
    {
        super();
        this.profileId = profileId;
        this.platform = platform;
        this.productCat = productCat;
        this.weekName = weekName;
        this.authStatus = authStatus;
        this.landingLanguage = landingLanguage;
        this.skuClick = skuClick;
    }

    public String getProfileId()
    {
        return profileId;
    }

    public Platform getPlatform()
    {
        return platform;
    }

    public ProductCat getProductCat()
    {
        return productCat;
    }

    public String getWeekName()
    {
        return weekName;
    }

    public String getLandingLanguage()
    {
        return landingLanguage;
    }

    public AuthStatus getAuthStatus()
    {
        return authStatus;
    }

    public SKUClick getSkuClick()
    {
        return skuClick;
    }

}
