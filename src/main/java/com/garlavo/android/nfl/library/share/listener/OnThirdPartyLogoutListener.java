package com.garlavo.android.nfl.library.share.listener;

/**
 * Receives the outcome of a logout. TwitterAccount reports any failure as OTHER.
 */
public interface OnThirdPartyLogoutListener {

    /**
     * Logout failed error
     */
    enum LogoutError {
        ERROR_CONNECTION,
        ERROR_PARSER,
        OTHER
    }

    /**
     * Logout Success Callback
     */
    void onSuccess();

    /**
     * Logout Failed Callback
     *
     * @param logoutError represents the error type
     */
    void onFailed(LogoutError logoutError);
}
