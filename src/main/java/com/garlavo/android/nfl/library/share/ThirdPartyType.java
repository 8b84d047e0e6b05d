/*
 * Supported social networks; ThirdPartyDataManager names each preferences file after the constant.
 */
package com.garlavo.android.nfl.library.share;

public enum ThirdPartyType {
    TWITTER,
    FACEBOOK,
    GOOGLEPLUS
}
