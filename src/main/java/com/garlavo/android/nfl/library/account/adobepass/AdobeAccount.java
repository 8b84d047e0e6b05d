/*
 * An account type whose media access is set by an Adobe Pass permission level. NFLAdobePassAccount
 * sets that level after each authorization check, and checkMediaPermission reads it.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import com.garlavo.android.nfl.library.account.BaseAccount;

public class AdobeAccount extends BaseAccount {

    private static final long serialVersionUID = 1783691306554232402L;

    public enum AdobePassPermission {
        NETWORK_REDZONE, NETWORK
    }

    /**
     * Null until setPermission is called, and reset to null on logout or a failed check; while
     * null, every media type is denied.
     */
    private AdobePassPermission mAdobePassPermission;

    private AdobeAccount(final Builder builder) {
        super(builder);
    }

    public void setPermission(final AdobePassPermission permission) {
        mAdobePassPermission = permission;
    }

    /**
     * Returns 0 for granted and 1 for denied. NETWORK_REDZONE grants media types 1 and 2. NETWORK
     * grants only type 1. For example, type 2 with NETWORK gives 1. Every other type, and a null
     * permission, gives 1.
     */
    @Override
    public int checkMediaPermission(final int mediaType, final boolean hasDVRWindow) {
        final int granted = 0;
        final int denied = 1;
        if (mAdobePassPermission != null) {
            if (mAdobePassPermission == AdobePassPermission.NETWORK_REDZONE) {
                switch (mediaType) {
                    case 1:
                    case 2:
                        return granted;
                    default:
                        return denied;
                }
            } else if (mAdobePassPermission == AdobePassPermission.NETWORK) {
                switch (mediaType) {
                    case 1:
                        return granted;
                    case 2:
                        return denied;
                    default:
                        return denied;
                }
            } else {
                return denied;
            }
        } else {
            return denied;
        }
    }

    /**
     * The builder in BaseAccount calls newInstance, which passes the builder to the private
     * constructor.
     */
    public static class Builder extends BaseAccount.Builder<AdobeAccount> {
        @Override
        protected AdobeAccount newInstance() {
            return new AdobeAccount(this);
        }

    }
}
