/*
 * Serializable bag of account-related settings: feature flags, a poll interval, and several server
 * and feed addresses. Nearly every field is read through a getter only; useAdobePassStage and
 * blackoutUrl are the only ones that also have setters.
 */
package com.garlavo.android.nfl.library.account;

import java.io.Serializable;

public class AccountConfig implements Serializable
{

    /**
     * Fixed serial version, so serialized instances stay readable after changes to the class that
     * do not affect serialization.
     */
    private static final long serialVersionUID = 3632464462667464060L;

    private String sysAlertMsg;
    private boolean logging;
    /**
     * Read through isEnc; the _android suffix does not appear in the getter name.
     */
    private boolean enc_android;
    /**
     * Defaults to 0 when never set.
     */
    private int sessionPollInterval;
    private String sloc;
    private String num1;
    private boolean useGeoCoord;
    private String locServer;
    private String locServer_Secure;
    private String locGeoServer;
    private String testGeo;
    private String locMobileServer;
    /**
     * getPackagesFeedUrl returns this value, dropping the _android suffix.
     */
    private String packagesFeedUrl_android;
    private String loginUrl;
    private String loginUrl_iap;
    private String locMVPDImages;
    private String locMVPDValidationServer;
    private String locMVPDOtherProvider;
    private boolean useAdobePassStage;
    private String locMVPDList;
    private String hideRedZoneMVPDs;
    private String blackoutUrl;
    private String locServer_Games;
    private String locServer_PP;
    /**
     * Read through getLocServer_PP_Android, spelled with a capital A unlike the field.
     */
    private String locServer_PP_android;

    /**
     * Leaves every field at its Java default: null strings, false flags and a zero interval.
     */
    public AccountConfig()
    {

    }

    public String getHideRedZoneMVPDs()
    {

        return hideRedZoneMVPDs;
    }

    public String getLocMVPDList()
    {

        return locMVPDList;
    }

    public boolean isUseGeoCoord()
    {

        return useGeoCoord;
    }

    public boolean isLogging()
    {

        return logging;
    }

    public boolean isEnc()
    {

        return enc_android;
    }

    public int getSessionPollInterval()
    {

        return sessionPollInterval;
    }

    public String getSysAlertMsg()
    {

        return sysAlertMsg;
    }

    public String getLocGeoServer()
    {

        return locGeoServer;
    }

    public String getTestGeo()
    {

        return testGeo;
    }

    public String getNum1()
    {

        return num1;
    }

    public String getSloc()
    {

        return sloc;
    }

    public String getLocServer()
    {

        return locServer;
    }

    public String getLocServer_Secure()
    {

        return locServer_Secure;
    }

    public String getPackagesFeedUrl()
    {

        return packagesFeedUrl_android;
    }

    public String getLocMobileServer()
    {

        return locMobileServer;
    }

    public String getLoginUrl()
    {

        return loginUrl;
    }

    public String getLoginUrl_iap()
    {

        return loginUrl_iap;
    }

    /**
     * Uses a get prefix instead of is, unlike the other boolean getters.
     */
    public boolean getUseAdobePassStage()
    {

        return this.useAdobePassStage;
    }

    public void setUseAdobePassStage(boolean useAdobePassStage)
    {

        this.useAdobePassStage = useAdobePassStage;
    }

    public String getLocMVPDImages()
    {

        return locMVPDImages;
    }

    public String getLocMVPDValidationServer()
    {

        return locMVPDValidationServer;
    }

    public String getLocMVPDOtherProvider()
    {

        return locMVPDOtherProvider;
    }

    public String getBlackoutUrl()
    {

        return blackoutUrl;
    }

    public String getLocServer_Games()
    {

        return locServer_Games;
    }

    public String getLocServer_PP()
    {
        return locServer_PP;
    }

    public String getLocServer_PP_Android()
    {
        return locServer_PP_android;
    }

    /**
     * One of only two setters, so this address can be replaced after the object exists.
     */
    public void setBlackoutUrl(String blackoutUrl)
    {

        this.blackoutUrl = blackoutUrl;
    }
}
