// Stand-in for the TV-provider sign-in SDK (AccessEnabler). A sign-in service is not rebuilt here:
// this keeps the requestor, the signed-in provider and the grants, and answers its
// delegate from them at once. By itself it signs no one in and authorizes nothing: only a test's
// own call to authenticate or authorize grants anything.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AccessEnabler {

    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;
    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;

    /** Where the provider's login page sends the browser when the login ends. */
    public static final String REDIRECT_URL = "accessenabler://login.complete";

    /** Answers to the calls below. */
    public interface Delegate {
        void setRequestorComplete(int status);

        void setAuthenticationStatus(int status, String error);

        void setToken(String token, String resourceId);

        void tokenRequestFailed(String resourceId, String error, String description);

        void navigateToUrl(String url);
    }

    private static AccessEnabler sInstance;

    private Delegate mDelegate;
    private String mRequestorId;
    private String mServiceUrl;
    private String mAuthenticatedProvider;
    private final Map<String, String> mTokens = new HashMap<String, String>();

    public static synchronized AccessEnabler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccessEnabler();
        }
        return sInstance;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Keeps the requestor and the service; the signing credential is not checked. */
    public void setRequestor(String requestorId, int credentialResId, String credentialPassword, String serviceUrl) {
        mRequestorId = requestorId;
        mServiceUrl = serviceUrl;
        boolean valid = requestorId != null && requestorId.length() > 0 && serviceUrl != null;
        mDelegate.setRequestorComplete(valid ? ACCESS_ENABLER_STATUS_SUCCESS : ACCESS_ENABLER_STATUS_ERROR);
    }

    public void checkAuthentication() {
        reportAuthentication();
    }

    /** Sends the browser to the login page of the picked provider. */
    public void setSelectedProvider(String mvpdId) {
        mDelegate.navigateToUrl(Uri.parse(mServiceUrl + "/authenticate").buildUpon()
                .appendQueryParameter("requestor", mRequestorId)
                .appendQueryParameter("mvpd", mvpdId)
                .appendQueryParameter("redirect", REDIRECT_URL).build().toString());
    }

    /** Called once the login page has ended. */
    public void getAuthenticationToken() {
        reportAuthentication();
    }

    /** The provider the user is signed in with, or null. */
    public String getSelectedProvider() {
        return mAuthenticatedProvider;
    }

    public void checkAuthorization(String resourceId) {
        String token = mAuthenticatedProvider == null ? null : mTokens.get(resourceId);
        if (token != null) {
            mDelegate.setToken(token, resourceId);
        } else if (mAuthenticatedProvider == null) {
            mDelegate.tokenRequestFailed(resourceId, "User Not Authenticated Error", "The user is not signed in.");
        } else {
            mDelegate.tokenRequestFailed(resourceId, "User Not Authorized Error", "The provider grants no access to " + resourceId + ".");
        }
    }

    public void logout() {
        mAuthenticatedProvider = null;
        mTokens.clear();
    }

    /** A test's own call: the user signed in with this provider. */
    public void authenticate(String mvpdId) {
        mAuthenticatedProvider = mvpdId;
    }

    /** A test's own call: the signed-in user's provider grants this resource. */
    public void authorize(String resourceId, String token) {
        mTokens.put(resourceId, token);
    }

    private void reportAuthentication() {
        if (mAuthenticatedProvider != null) {
            mDelegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_SUCCESS, null);
        } else {
            mDelegate.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, "User Not Authenticated Error");
        }
    }
}
