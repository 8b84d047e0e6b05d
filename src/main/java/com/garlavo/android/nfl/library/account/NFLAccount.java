/*
 * Concrete account that adds RedZone season data and checks network and RedZone access, which
 * depends on no specific game. The check follows the base order of location, GR block and live
 * support, then reads the subscription code. Country CA and VIP status then decide whether a
 * granted code becomes a location error.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.android.nfl.library.bean.RedZoneSeasons;

public class NFLAccount extends BaseAccount {
    private static final long serialVersionUID = -8531320037325880530L;
    private RedZoneSeasons mRedZoneCats;

    private NFLAccount(Builder builder) {
        super(builder);
        mRedZoneCats = builder.mRedZoneCats;
    }

    public RedZoneSeasons getRedZoneCats() {
        return mRedZoneCats;
    }

    /**
     * Example: a non-VIP CA user with a SEASON SKU gets ERROR_LOCATION for the network, and for
     * RedZone only when live; outside CA both succeed.
     */
    @Override
    public int checkMediaPermission(int permissionType, boolean isLive) {
        if (checkLocation()) {
            if (isGRBlocked()) {
                return BaseAccount.CHECK_PERMISSION_LOCATION_BLOCK;
            }
            if (isLive && !mSupportLiveGame) {
                return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
            }
            // Passing null turns a TEAM SKU into SEASON_TEAM, which this check grants no access
            // to, along with NONE and SEASON_TEAM_NONE.
            int subscription = computeSubscription(null);
            switch (subscription) {
                case BaseAccount.SUBSCRIPTION_NONE:
                case BaseAccount.SUBSCRIPTION_SEASON_TEAM:
                case BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE: {
                    return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                }
                case BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS: {
                    return BaseAccount.CHECK_PERMISSION_NO_PRODUCT_ACCESS;
                }
                case BaseAccount.SUBSCRIPTION_PREVIEW:
                case BaseAccount.SUBSCRIPTION_SEASON_PLUS: {
                    // Preview and Season Plus succeed for every type except network access by a
                    // non-VIP user in CA.
                    if (permissionType != BaseAccount.PERMISSION_TYPE_NETWORK || mIsVIP || !BaseAccount.COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                        return BaseAccount.CHECK_PERMISSION_SUCCESS;
                    }
                    return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
                }
                case BaseAccount.SUBSCRIPTION_SEASON: {
                    if (!mIsVIP) {
                        if (permissionType == BaseAccount.PERMISSION_TYPE_REDZONE) {
                            if (BaseAccount.COUNTRY_CODE_CA.equalsIgnoreCase(mCountry) && isLive) {
                                return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
                            }
                        }
                        else if (permissionType == BaseAccount.PERMISSION_TYPE_NETWORK) {
                            if (BaseAccount.COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                                return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
                            }
                        }
                    }
                    return BaseAccount.CHECK_PERMISSION_SUCCESS;
                }
                default: {
                    return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                }
            }
        }
        else {
            return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
        }
    }

    /**
     * Inherits the base build order; newInstance supplies the RedZone data collected here.
     */
    public static class Builder extends BaseAccount.Builder<NFLAccount> {
        private RedZoneSeasons mRedZoneCats;

        @Override
        protected NFLAccount newInstance() {
            return new NFLAccount(this);
        }

        /**
         * Returns nothing, unlike the inherited setters, so it cannot be chained and must be
         * called as its own statement before build.
         */
        public void setRedZoneCats(RedZoneSeasons redZoneCats) {
            this.mRedZoneCats = redZoneCats;
        }

        @Override
        public NFLAccount build() {
            return super.build();
        }
    }
}
