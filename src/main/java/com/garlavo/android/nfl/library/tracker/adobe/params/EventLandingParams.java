/*
 * Immutable holder for landing event values: all six are set in the constructor, there are no
 * setters, and the getters satisfy EventAppSupport.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;

public class EventLandingParams implements EventAppSupport {

    /**
     * Private with no setters, so a different value needs a new instance.
     */
    private String profileId;
    private Platform platform;
    private ProductCat productCat;
    private String weekName;
    private AuthStatus authStatus;
    private String landingLanguage;

    /**
     * Parameter order differs from the interface's getter order: authStatus comes before
     * landingLanguage, and the confirmation subclass passes them the same way.
     */
    public EventLandingParams(String profileId, Platform platform, ProductCat productCat, String weekName, AuthStatus authStatus, String landingLanguage) {
        super();
        this.profileId = profileId;
        this.platform = platform;
        this.productCat = productCat;
        this.weekName = weekName;
        this.authStatus = authStatus;
        this.landingLanguage = landingLanguage;
    }

    public String getProfileId() {
        return profileId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public ProductCat getProductCat() {
        return productCat;
    }

    public String getWeekName() {
        return weekName;
    }

    @Override
    public String getLandingLanguage() {
        return landingLanguage;
    }

    @Override
    public AuthStatus getAuthStatus() {
        return authStatus;
    }

}
