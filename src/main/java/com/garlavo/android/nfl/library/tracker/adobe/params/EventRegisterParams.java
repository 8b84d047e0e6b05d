/*
 * Holds the parameters for a registration event. Six values are set once by the constructor and
 * are read-only afterwards. A result label starts as reg_success and is the one value that can be
 * replaced, through its setter.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;

public class EventRegisterParams implements EventAppSupport
{
    private String profileId;

    private Platform platform;

    private ProductCat productCat;

    private String weekName;

    private String landingLanguage;

    private AuthStatus authStatus;

    /**
     * This is the only mutable field. setRegisterSucess overwrites it unchecked, including with
     * null.
     */
    private String registerSucess = "reg_success";

    /**
     * authStatus comes before landingLanguage here, the reverse of the order the fields are
     * declared in. No argument is checked, so nulls are stored as given.
     */
    public EventRegisterParams(String profileId, Platform platform, ProductCat productCat, String weekName,
                               AuthStatus authStatus, String landingLanguage)
    {
        super();
        this.profileId = profileId;
        this.platform = platform;
        this.productCat = productCat;
        this.weekName = weekName;
        this.authStatus = authStatus;
        this.landingLanguage = landingLanguage;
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

    public String getRegisterSucess()
    {
        return registerSucess;
    }

    public void setRegisterSucess(String registerSucess)
    {
        this.registerSucess = registerSucess;
    }

}
