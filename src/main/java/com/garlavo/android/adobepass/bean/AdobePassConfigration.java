/*
 * Holds the settings BaseThinAdobePassAccount reads in init and later: the requestor, the
 * credential and service to use, and where provider logos and token validation live. The
 * production credential is fixed at construction; the setters choose staging, the scheme, hosts
 * and servers. getCredentialId, getCredentialPassword and getServiceUrl each choose production or
 * staging by the same mUsingStaging flag, so the three always agree.
 */
package com.garlavo.android.adobepass.bean;

import java.io.Serializable;

/**
 * Adobe Pass settings: the requestor and its signing credential, the sign-in service, for
 * production or staging, and the app's own servers and provider white list.
 */
public class AdobePassConfigration implements Serializable {

    private static final long serialVersionUID = -6251372420932716035L;

    private final String mRequestorId;
    private final String mSecret;
    private final int mCredentialRawResId;

    /**
     * On by default; when off, init fails at once.
     */
    private boolean mEnableAdobePass = true;
    private boolean mUseLog;
    private boolean mUsingStaging;
    private boolean mUseHttps;
    private int mStagingCredentialId;
    private String mStagingPassword;
    /**
     * Hosts without a scheme; getServiceUrl adds one.
     */
    private String mServiceUrl = "sp.auth.adobe.com";
    private String mStagingUrl = "sp.auth-staging.adobe.com";
    /**
     * Base for relative logo file names; null leaves logo names as they are.
     */
    private String mLocMVPDImgServer;
    /**
     * Null makes validateToken fail without a request.
     */
    private String mLocValidateTokenServer;
    /**
     * On by default.
     */
    private boolean mAutoDismissFragment = true;
    /**
     * Null by default; the account then shows an empty list and finds no current provider.
     */
    private NLMvpd[] mMvpdWhiteList;

    /**
     * @param secret             password of the signing credential
     * @param credentialRawResId raw resource holding the signing credential
     */
    public AdobePassConfigration(final String requestorId, final String secret, final int credentialRawResId) {
        mRequestorId = requestorId;
        mSecret = secret;
        mCredentialRawResId = credentialRawResId;
    }

    public String getRequestorId() {
        return mRequestorId;
    }

    /**
     * The credential and its password for the service in use.
     */
    public int getCredentialId() {
        // The staging id is 0 until setStagingCredentialId is called, and the staging password
        // stays null until it is set.
        return mUsingStaging ? mStagingCredentialId : mCredentialRawResId;
    }

    public String getCredentialPassword() {
        return mUsingStaging ? mStagingPassword : mSecret;
    }

    /**
     * The staging or production service; a bare host gets https or http as set.
     */
    public String getServiceUrl() {
        final String url = mUsingStaging ? mStagingUrl : mServiceUrl;
        if (url == null || url.contains("://")) {
            return url;
        }
        return (mUseHttps ? "https://" : "http://") + url;
    }

    public boolean isEnableAdobePass() {
        return mEnableAdobePass;
    }

    public void setEnableAdobePass(final boolean enable) {
        mEnableAdobePass = enable;
    }

    public boolean isUseLog() {
        return mUseLog;
    }

    public void setUseLog(final boolean useLog) {
        mUseLog = useLog;
    }

    public void setUsingStaging(final boolean usingStaging) {
        mUsingStaging = usingStaging;
    }

    public void setUseHttps(final boolean useHttps) {
        mUseHttps = useHttps;
    }

    public void setStagingCredentialId(final int stagingCredentialId) {
        mStagingCredentialId = stagingCredentialId;
    }

    public void setStagingPassword(final String stagingPassword) {
        mStagingPassword = stagingPassword;
    }

    public void setServiceUrl(final String serviceUrl) {
        mServiceUrl = serviceUrl;
    }

    public void setStagingUrl(final String stagingUrl) {
        mStagingUrl = stagingUrl;
    }

    public String getLocMVPDImgServer() {
        return mLocMVPDImgServer;
    }

    public void setLocMVPDImgServer(final String locMVPDImgServer) {
        mLocMVPDImgServer = locMVPDImgServer;
    }

    public String getLocValidateTokenServer() {
        return mLocValidateTokenServer;
    }

    public void setLocValidateTokenServer(final String locValidateTokenServer) {
        mLocValidateTokenServer = locValidateTokenServer;
    }

    /**
     * Whether the login page closes itself once the user is signed in.
     */
    public boolean isAutoDismissFragment() {
        return mAutoDismissFragment;
    }

    public void setAutoDismissFragment(final boolean autoDismissFragment) {
        mAutoDismissFragment = autoDismissFragment;
    }

    public NLMvpd[] getMvpdWhiteList() {
        return mMvpdWhiteList;
    }

    public void setMvpdWhiteList(final NLMvpd[] mvpdWhiteList) {
        mMvpdWhiteList = mvpdWhiteList;
    }
}
