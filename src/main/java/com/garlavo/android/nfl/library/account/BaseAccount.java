/*
 * Models an NFL account's viewing rights. A builder fixes the country, packages, config, preview
 * length and live support; setters change the subscription SKU, team, VIP status, location type
 * and free-game flags later. Each permission check runs in the same order. It first tests location
 * (VIP, or LOCATION_TYPE_VALID), then the GR block flag. It then reduces the account to one
 * SUBSCRIPTION_* code via computeSubscription or computeDocSubscription and maps that code to a
 * result. An active preview window outranks any stored subscription. startPreview records the
 * start time through SettingsUtil, and isPreviewExpired reads it back so that a sample taken today
 * is counted.
 */
package com.garlavo.android.nfl.library.account;

import android.content.Context;

import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serializable base class: subclasses build instances through Builder.newInstance and supply the
 * permission check that takes only a permission type.
 */
public abstract class BaseAccount implements Serializable {
    public static final String SKU_FREE = "FREE";
    public static final String SKU_TEAM = "TEAM";
    public static final String SKU_SEASON_PLUS = "SEASON_PLUS";
    public static final String SKU_WEEKLY = "WEEKLY";
    public static final String SKU_PLAY_OFF = "PLAYOFFS";
    public static final String SKU_UNKNOWN = "UNKNOWN";
    public static final String COUNTRY_CODE_CA = "CA";
    public static final String COUNTRY_CODE_GB = "GB";
    /**
     * Result codes returned by every checkMediaPermission overload; SUCCESS is the only granting
     * value.
     */
    public static final int CHECK_PERMISSION_SUCCESS = 0;
    public static final int CHECK_PERMISSION_NO_ACCESS = 1;
    public static final int CHECK_PERMISSION_ERROR_LOCATION = 2;
    public static final int CHECK_PERMISSION_NO_PRODUCT_ACCESS = 3;
    public static final int CHECK_PERMISSION_NO_PLAYOFF_ACCESS = 4;
    public static final int CHECK_PERMISSION_NO_COACH_FILM = 5;
    public static final int CHECK_PERMISSION_LOCATION_BLOCK = 6;
    public static final int PERMISSION_TYPE_NETWORK = 1;
    public static final int PERMISSION_TYPE_REDZONE = 2;
    public static final int MESSAGE_TYPE_GAME = 1;
    public static final int MESSAGE_TYPE_NETWORK = 2;
    public static final int MESSAGE_TYPE_REDZONE = 3;
    public static final int MESSAGE_TYPE_COACH_FILM = 4;
    public static final int PERMISSION_COACH_TYPE_ALL = 0;
    public static final int PERMISSION_COACH_TYPE_NONE = 1;
    public static final int PERMISSION_COACH_TYPE_SELECTED = 2;
    public static final int LOCATION_TYPE_NONE = 0;
    public static final int LOCATION_TYPE_VALID = 2;
    public static final int LOCATION_TYPE_INVALID_COUNTRIES = 3;
    /**
     * Also the sentinel that endPreview writes into both preview timestamps, and what
     * remainingPreviewMillis returns when no preview applies.
     */
    public static final long PREVIEW_TIME_REMAINING_NONE = -1L;
    public static final long PREVIEW_TIME_REMAINING_END = 0L;
    /**
     * Internal codes produced only by computeSubscription and computeDocSubscription and
     * translated by the public checks; they never leave the class hierarchy.
     */
    protected static final int SUBSCRIPTION_NONE = 0;
    protected static final int SUBSCRIPTION_PREVIEW = 1;
    protected static final int SUBSCRIPTION_SEASON = 2;
    protected static final int SUBSCRIPTION_SEASON_PLUS = 3;
    protected static final int SUBSCRIPTION_SEASON_TEAM = 4;
    protected static final int SUBSCRIPTION_SEASON_TEAM_NONE = 5;
    protected static final int SUBSCRIPTION_NO_PRODUCT_ACCESS = 6;
    protected static final int SUBSCRIPTION_FREE_GAME = 7;
    private static final long serialVersionUID = 8142723413927724165L;
    /**
     * When true the stored sample time is ignored: isPreviewExpired reports not expired (for a
     * positive duration) and startPreview always opens a fresh window.
     */
    protected final boolean mResetSampleTime;
    protected final boolean mSupportLiveGame;
    /**
     * Preview length in milliseconds; the builder default of -1, or any value up to 0, makes
     * isPreviewExpired always true.
     */
    protected final long mPreviewDuration;
    protected final String mCountry;
    protected final NFLPackages mPackages;
    protected final AccountConfig mConfig;
    protected boolean mIsFreeCountry;
    protected String mUsername;
    protected String mSubscription;
    protected String mTeamAbbr;
    protected Date mExpiration;
    protected boolean mIsVIP;
    /**
     * Left at 0 (LOCATION_TYPE_NONE) until setLocationType; only LOCATION_TYPE_VALID passes
     * checkLocation for a non-VIP user.
     */
    protected int mLocationType;
    protected long mPreviewStartTime;
    /**
     * Stays 0 until startPreview, so now minus nothing gives a large negative remaining time and
     * no preview counts as active.
     */
    protected long mPreviewEndTime;
    protected boolean mIsNoProductAccess;
    protected boolean mWatchingFreeGame;
    protected String mLocProgramImage;
    protected boolean mGRBlocked = false;

    protected BaseAccount(Builder<?> builder) {
        mResetSampleTime = builder.resetSampleTime;
        mSupportLiveGame = builder.supportLiveGame;
        mPreviewDuration = builder.previewDuration;
        mCountry = builder.country;
        mPackages = builder.packages;
        mConfig = builder.config;
        mIsFreeCountry = builder.isFreeCountry;
        // A negative start marks "no preview begun"; remainingPreviewMillis and the
        // infinite-preview branch of hasPermission both rely on it.
        mPreviewStartTime = -1L;
        mIsNoProductAccess = false;
    }

    public void setGRBlock(boolean isGRBlocked) {
        mGRBlocked = isGRBlocked;
    }

    public boolean isGRBlocked() {
        return mGRBlocked;
    }

    public static boolean isTeamPackage(NFLPackages.NFLPackage pack) {
        return SKU_TEAM.equalsIgnoreCase(pack.getSku());
    }

    public String getLocProgramImage() {
        return mLocProgramImage;
    }

    public void setLocProgramImage(String locProgramImage) {
        this.mLocProgramImage = locProgramImage;
    }

    public static boolean isFreePackage(NFLPackages.NFLPackage pack) {
        return SKU_FREE.equalsIgnoreCase(pack.getSku());
    }

    public boolean canInfinitePreview() {
        return false;
    }

    /**
     * Maps the current subscription code for this game to a coach-film permission; e.g. a TEAM
     * subscriber watching their own team in CA without VIP gets NONE, while the same user outside
     * CA gets SELECTED.
     */
    public int getCoachType(Game game) {
        int subscription = computeSubscription(game);
        switch (subscription) {
            case BaseAccount.SUBSCRIPTION_NONE: {
                return BaseAccount.PERMISSION_COACH_TYPE_NONE;
            }
            case BaseAccount.SUBSCRIPTION_PREVIEW: {
                return BaseAccount.PERMISSION_COACH_TYPE_ALL;
            }
            case BaseAccount.SUBSCRIPTION_SEASON: {
                return BaseAccount.PERMISSION_COACH_TYPE_SELECTED;
            }
            case BaseAccount.SUBSCRIPTION_SEASON_PLUS: {
                return BaseAccount.PERMISSION_COACH_TYPE_ALL;
            }
            case BaseAccount.SUBSCRIPTION_FREE_GAME: {
                return BaseAccount.PERMISSION_COACH_TYPE_ALL;
            }
            case BaseAccount.SUBSCRIPTION_SEASON_TEAM: {
                return mIsVIP || !COUNTRY_CODE_CA.equalsIgnoreCase(mCountry) ? BaseAccount.PERMISSION_COACH_TYPE_SELECTED : BaseAccount.PERMISSION_COACH_TYPE_NONE;
            }
            case BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE: {
                return BaseAccount.PERMISSION_COACH_TYPE_NONE;
            }
            case BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS: {
                return BaseAccount.PERMISSION_COACH_TYPE_NONE;
            }
            default: {
                return BaseAccount.PERMISSION_COACH_TYPE_NONE;
            }
        }
    }

    /**
     * Checks come in this order: location, then GR block, then subscription, so a blocked user
     * with an invalid location gets ERROR_LOCATION rather than LOCATION_BLOCK.
     */
    public int checkMediaPermission(SearchResult.Doc doc, boolean onlyPreview) {
        if (checkLocation()) {
            if (isGRBlocked()) {
                return BaseAccount.CHECK_PERMISSION_LOCATION_BLOCK;
            }
            int subscription = computeDocSubscription(doc);
            // With onlyPreview set, only SEASON_PLUS or an active preview can succeed; a plain
            // SEASON or TEAM subscription falls to the else branch and gets NO_ACCESS.
            if (!onlyPreview || subscription == BaseAccount.SUBSCRIPTION_SEASON_PLUS || subscription == BaseAccount.SUBSCRIPTION_PREVIEW) {
                switch (subscription) {
                    case BaseAccount.SUBSCRIPTION_NONE: {
                        return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                    }
                    case BaseAccount.SUBSCRIPTION_FREE_GAME:
                    case BaseAccount.SUBSCRIPTION_PREVIEW:
                    case BaseAccount.SUBSCRIPTION_SEASON:
                    case BaseAccount.SUBSCRIPTION_SEASON_PLUS:
                    case BaseAccount.SUBSCRIPTION_SEASON_TEAM: {
                        return BaseAccount.CHECK_PERMISSION_SUCCESS;
                    }
                    case BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE: {
                        return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                    }
                    case BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS: {
                        return BaseAccount.CHECK_PERMISSION_NO_PRODUCT_ACCESS;
                    }
                    default: {
                        return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                    }
                }
            }
            else {
                return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
            }
        }
        else {
            return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
        }
    }

    /**
     * The game must pass both the location check and its own accessibility check before the GR
     * block and live-support tests; failing either gives ERROR_LOCATION.
     */
    public int checkMediaPermission(Game game, boolean isLive, boolean isTablet) {
        if (checkLocation() && checkBlock(game, isTablet)) {
            if (isGRBlocked()) {
                return BaseAccount.CHECK_PERMISSION_LOCATION_BLOCK;
            }
            // Live playback is refused up front when the builder disabled live support, whatever
            // the subscription.
            if (isLive && !mSupportLiveGame) {
                return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
            }
            int subscription = computeSubscription(game);
            switch (subscription) {
                case BaseAccount.SUBSCRIPTION_NONE: {
                    return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
                }
                case BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS: {
                    return BaseAccount.CHECK_PERMISSION_NO_PRODUCT_ACCESS;
                }
                case BaseAccount.SUBSCRIPTION_FREE_GAME:
                case BaseAccount.SUBSCRIPTION_PREVIEW:
                case BaseAccount.SUBSCRIPTION_SEASON:
                case BaseAccount.SUBSCRIPTION_SEASON_PLUS: {
                    // Live current-season playoff games are not available outside VIP in GB and CA
                    if (isLive && game.isCurrentSeason() && game.isPlayoff() && !mIsVIP && (COUNTRY_CODE_GB.equalsIgnoreCase(mCountry) || COUNTRY_CODE_CA.equalsIgnoreCase(mCountry))) {
                        return BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
                    }
                    return BaseAccount.CHECK_PERMISSION_SUCCESS;
                }
                // A matching team subscription succeeds even for live playoff games, because the
                // GB/CA playoff restriction above applies only to the preceding cases.
                case BaseAccount.SUBSCRIPTION_SEASON_TEAM: {
                    return BaseAccount.CHECK_PERMISSION_SUCCESS;
                }
                case BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE: {
                    return BaseAccount.CHECK_PERMISSION_NO_ACCESS;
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
     * Needs a passing location check as well as a non-blank SKU, so a subscriber with an invalid
     * location and no VIP status reports no subscription.
     */
    public boolean hasSubscription() {
        return checkLocation() && !StringUtil.isAllBlankSpace(mSubscription);
    }

    /**
     * Stricter than isPreviewExpired: a non-VIP user without a valid location counts as expired
     * regardless of any stored sample time.
     */
    public boolean isStrictPreviewExpired(Context context) {
        if (!mIsVIP && mLocationType != BaseAccount.LOCATION_TYPE_VALID) {
            return true;
        }
        else {
            return isPreviewExpired(context);
        }
    }

    /**
     * Uses the same one-second threshold as the other preview checks; an end time 500 ms away
     * already reads as not previewing.
     */
    public boolean isPreview() {
        long remaining = mPreviewEndTime - System.currentTimeMillis();
        return remaining >= 1000L;
    }

    /**
     * Example: duration 600000 ms, stored sample at 09:00:00 today, now 09:09:59.500: remaining is
     * 500 ms, below 1000, so expired; a sample from yesterday returns false.
     */
    public boolean isPreviewExpired(Context context) {
        if (mPreviewDuration <= 0) {
            return true;
        }
        else {
            if (mResetSampleTime) {
                return false;
            }
            Long sampleTime = SettingsUtil.getSampleTime(context);
            // No stored or a negative sample time means no sample has been taken, so the preview
            // is still available.
            if (sampleTime == null || sampleTime < 0) {
                return false;
            }
            Calendar calendar = DateUtil.getCurrCalendar();
            // Today's fields are read before setTimeInMillis reuses the same calendar for the
            // stored time.
            long now = calendar.getTimeInMillis();
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(sampleTime);
            // A sample started on another day does not count
            if (calendar.get(Calendar.DATE) != day) {
                return false;
            }
            if (calendar.get(Calendar.MONTH) != month) {
                return false;
            }
            if (calendar.get(Calendar.YEAR) != year) {
                return false;
            }
            long remaining = sampleTime + mPreviewDuration - now;
            return remaining < 1000L;
        }
    }

    /**
     * Location is tested before the infinite-preview override, so even infinite previews need VIP
     * or a valid location.
     */
    public boolean canPreview(Context context) {
        if (!mIsVIP && mLocationType != BaseAccount.LOCATION_TYPE_VALID) {
            return false;
        }
        if (canInfinitePreview()) {
            return true;
        }
        return !isPreviewExpired(context);
    }

    /**
     * Whole minutes as text via integer division: 600000 ms gives "10", and the default -1 gives
     * "0".
     */
    public String getSampleTime() {
        return String.valueOf((mPreviewDuration / 1000L) / 60L);
    }

    /**
     * Example: no subscription, preview started, end 45000 ms away returns 45000; with 800 ms left
     * it returns PREVIEW_TIME_REMAINING_END (0).
     */
    public long remainingPreviewMillis() {
        if (hasSubscription()) {
            return BaseAccount.PREVIEW_TIME_REMAINING_NONE;
        }
        if (mPreviewStartTime < 0) {
            return BaseAccount.PREVIEW_TIME_REMAINING_NONE;
        }
        long remaining = mPreviewEndTime - System.currentTimeMillis();
        if (remaining < 1000L) {
            return BaseAccount.PREVIEW_TIME_REMAINING_END;
        }
        return remaining;
    }

    /**
     * When infinite previews are allowed, any preview that has ever started (positive start time)
     * grants permission until endPreview resets it.
     */
    public boolean hasPermission() {
        if (canInfinitePreview()) {
            return hasSubscription() || mPreviewStartTime > 0;
        }
        else {
            return hasMediaPermission();
        }
    }

    public boolean canShowMessage(int messageType) {
        switch (messageType) {
            case BaseAccount.MESSAGE_TYPE_GAME: {
                return hasPermission();
            }
            case BaseAccount.MESSAGE_TYPE_NETWORK:
            case BaseAccount.MESSAGE_TYPE_REDZONE: {
                // Network and RedZone messages are also allowed while a free game is being
                // watched, even without a subscription or preview.
                return hasPermission() || (mWatchingFreeGame);
            }
            case BaseAccount.MESSAGE_TYPE_COACH_FILM: {
                // True only for a non-null SKU that does not contain SEASON_PLUS; the contains
                // test is case-sensitive, unlike the TEAM comparisons.
                return mSubscription == null || mSubscription.contains(BaseAccount.SKU_SEASON_PLUS) ? false : true;
            }
            default: {
                return hasPermission();
            }
        }
    }

    /**
     * The no-product flag overrides both a subscription and an active preview.
     */
    public boolean hasMediaPermission() {
        if (mIsNoProductAccess) {
            return false;
        }
        if (hasSubscription()) {
            return true;
        }
        return mPreviewEndTime - System.currentTimeMillis() >= 1000L;
    }

    /**
     * Reuses a stored sample time from the same calendar day, so reopening a preview does not
     * grant a new full window; the resumed end time may already be past.
     */
    public void startPreview(Context context) {
        if (!mResetSampleTime) {
            Long sampleTime = SettingsUtil.getSampleTime(context);
            if (sampleTime != null && sampleTime >= 0) {
                Calendar calendar = DateUtil.getCurrCalendar();
                int day = calendar.get(Calendar.DATE);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(sampleTime);
                int day2 = calendar.get(Calendar.DATE);
                int month2 = calendar.get(Calendar.MONTH);
                int year2 = calendar.get(Calendar.YEAR);
                // Resume today's sample instead of starting a new one
                if (day == day2 && month == month2 && year == year2) {
                    mPreviewStartTime = sampleTime;
                    mPreviewEndTime = mPreviewStartTime + mPreviewDuration;
                    return;
                }
            }
        }
        // A new window starts now, and its start is saved so later calls the same day resume it.
        mPreviewStartTime = System.currentTimeMillis();
        mPreviewEndTime = mPreviewStartTime + mPreviewDuration;
        SettingsUtil.setSampleTime(context, mPreviewStartTime);
    }

    /**
     * Resetting both timestamps to -1 makes compute* see negative remaining time and
     * remainingPreviewMillis return NONE.
     */
    public void endPreview() {
        mPreviewEndTime = BaseAccount.PREVIEW_TIME_REMAINING_NONE;
        mPreviewStartTime = BaseAccount.PREVIEW_TIME_REMAINING_NONE;
    }

    public boolean isNoProductAccess() {
        return mIsNoProductAccess;
    }

    public boolean isFYTSubscription() {
        // hasSubscription runs first, so a blank or location-gated subscription gives false.
        return hasSubscription() && getSubscription().equalsIgnoreCase(SKU_TEAM);
    }

    /**
     * Setting the flag clears the SKU, and clearing it does not bring the SKU back;
     * setSubscription clears the flag again.
     */
    public void setNoProductAccess(boolean isNoProductAccess) {
        if (isNoProductAccess) {
            mSubscription = null;
        }
        mIsNoProductAccess = isNoProductAccess;
    }

    public String getUserName() {
        return mUsername;
    }

    public void setUserName(String username) {
        this.mUsername = username;
    }

    public String getSubscription() {
        return mSubscription;
    }

    public void setTeam(String team) {
        this.mTeamAbbr = team;
    }

    public String getFYTTeam() {
        return mTeamAbbr;
    }

    public void setExpiration(Date expiration) {
        this.mExpiration = expiration;
    }

    /**
     * Call setTeam first: the stored team is trimmed and upper-cased only if it is already set
     * when a TEAM SKU arrives, e.g. " abc " becomes "ABC".
     */
    public void setSubscription(String subscription) {
        mIsNoProductAccess = false;
        this.mSubscription = subscription;
        if (subscription != null) {
            if (SKU_TEAM.equalsIgnoreCase(subscription) && mTeamAbbr != null) {
                mTeamAbbr = mTeamAbbr.trim().toUpperCase(Locale.US);
            }
        }
    }

    public String getCountry() {
        return mCountry;
    }

    public NFLPackages getPackages() {
        return mPackages;
    }

    public ArrayList<NFLPackages.NFLPackage> getPackagesList() {
        return mPackages != null ? mPackages.getPackages() : null;
    }

    public Date getExpiration() {
        return mExpiration;
    }

    public AccountConfig getConfig() {
        return mConfig;
    }

    public long getPreviewDuration() {
        return mPreviewDuration;
    }

    public int getLocationType() {
        return mLocationType;
    }

    public void setLocationType(int locationType) {
        mLocationType = locationType;
    }

    public boolean isVIP() {
        return mIsVIP;
    }

    public boolean isUserInFreeCountry() {
        return mIsFreeCountry;
    }

    public void setVIP(boolean isVIP) {
        mIsVIP = isVIP;
    }

    public boolean isGbBlackout() {
        return false;
    }

    public abstract int checkMediaPermission(int permissionType, boolean isLive);

    /**
     * Config stores seconds; this returns milliseconds. Config is non-null because
     * Builder.validate rejects a missing one.
     */
    public long getSessionPollInterval() {
        return mConfig.getSessionPollInterval() * 1000L;
    }

    public boolean needPlayoffUpsell() {
        return SKU_TEAM.equalsIgnoreCase(mSubscription);
    }

    public boolean isWatchingFreeGame() {
        return mWatchingFreeGame;
    }

    public void setWatchingFreeGame(boolean watchingFreeGame) {
        this.mWatchingFreeGame = watchingFreeGame;
    }

    /**
     * VIP status bypasses the location type entirely.
     */
    protected boolean checkLocation() {
        return mIsVIP || mLocationType == BaseAccount.LOCATION_TYPE_VALID;
    }

    protected boolean checkBlock(Game game, boolean isTablet) {
        return game.isAccessable(mIsVIP, isTablet);
    }

    /**
     * Priority order: active preview, no-product flag, blank SKU, SKU containing SEASON_PLUS,
     * TEAM, then any other SKU as SEASON. A TEAM SKU with a null doc or team yields
     * SEASON_TEAM_NONE; "abc" against a doc with away team "ABC" yields SEASON_TEAM.
     */
    protected int computeDocSubscription(SearchResult.Doc doc) {
        long remaining = mPreviewEndTime - System.currentTimeMillis();
        if (remaining < 1000L) {
            if (mIsNoProductAccess) {
                return BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS;
            }
            else if (StringUtil.isAllBlankSpace(mSubscription)) {
                return BaseAccount.SUBSCRIPTION_NONE;
            }
            else if (mSubscription != null && mSubscription.contains(SKU_SEASON_PLUS)) {
                return BaseAccount.SUBSCRIPTION_SEASON_PLUS;
            }
            else if (SKU_TEAM.equalsIgnoreCase(mSubscription)) {
                if (doc != null && mTeamAbbr != null) {
                    if (mTeamAbbr.equalsIgnoreCase(doc.getAwayTeam())) {
                        return BaseAccount.SUBSCRIPTION_SEASON_TEAM;
                    }
                    if (mTeamAbbr.equalsIgnoreCase(doc.getHomeTeam())) {
                        return BaseAccount.SUBSCRIPTION_SEASON_TEAM;
                    }
                }
                return BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE;
            }
            return BaseAccount.SUBSCRIPTION_SEASON;
        }
        else {
            return BaseAccount.SUBSCRIPTION_PREVIEW;
        }
    }

    /**
     * Same priority as computeDocSubscription, except that a free game being watched wins before
     * the no-product flag. A null game with a TEAM SKU yields SEASON_TEAM, which NFLAccount's type
     * check relies on.
     */
    protected int computeSubscription(Game game) {
        long remaining = mPreviewEndTime - System.currentTimeMillis();
        if (remaining < 1000L) {
            // FREE_GAME needs both the watching flag and game extras flagged by isFGOW; otherwise
            // evaluation continues normally.
            if (mWatchingFreeGame && game != null) {
                GameDetails.GameDetail gameExtras = game.getGameExtras();
                if (gameExtras != null && gameExtras.isFGOW()) {
                    return BaseAccount.SUBSCRIPTION_FREE_GAME;
                }
            }
            if (mIsNoProductAccess) {
                return BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS;
            }
            else if (StringUtil.isAllBlankSpace(mSubscription)) {
                return BaseAccount.SUBSCRIPTION_NONE;
            }
            else if (mSubscription != null && mSubscription.contains(SKU_SEASON_PLUS)) {
                return BaseAccount.SUBSCRIPTION_SEASON_PLUS;
            }
            else if (SKU_TEAM.equalsIgnoreCase(mSubscription)) {
                if (game != null) {
                    if (mTeamAbbr != null) {
                        if (mTeamAbbr.equalsIgnoreCase(game.getAwayTeam().getId())) {
                            return BaseAccount.SUBSCRIPTION_SEASON_TEAM;
                        }
                        if (mTeamAbbr.equalsIgnoreCase(game.getHomeTeam().getId())) {
                            return BaseAccount.SUBSCRIPTION_SEASON_TEAM;
                        }
                    }
                    return BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE;
                }
                return BaseAccount.SUBSCRIPTION_SEASON_TEAM;
            }
            return BaseAccount.SUBSCRIPTION_SEASON;
        }
        else {
            return BaseAccount.SUBSCRIPTION_PREVIEW;
        }
    }

    /**
     * Fields are package-private and have no setters for country or free-country status; fill
     * derives both from the packages during build.
     */
    public abstract static class Builder<T extends BaseAccount> {
        String country;
        NFLPackages packages;
        AccountConfig config;
        boolean resetSampleTime;
        boolean supportLiveGame;
        boolean isFreeCountry;
        long previewDuration = -1;

        protected Builder() {}

        public Builder<T> setResetSampleTime(boolean resetSampleTime) {
            this.resetSampleTime = resetSampleTime;
            return this;
        }

        public Builder<T> setSupportLiveGame(boolean supportLiveGame) {
            this.supportLiveGame = supportLiveGame;
            return this;
        }

        public Builder<T> setPreviewDuration(long previewDuration) {
            this.previewDuration = previewDuration;
            return this;
        }

        public Builder<T> setPackages(NFLPackages packages) {
            this.packages = packages;
            return this;
        }

        public Builder<T> setConfig(AccountConfig config) {
            this.config = config;
            return this;
        }

        /**
         * validate runs before fill, and fill before newInstance, so the account constructor
         * always sees derived country values and a non-null config.
         */
        public T build() {
            validate();
            fill();
            return newInstance();
        }

        /**
         * Null packages, or an empty or null list, leave the country marked free; [FREE, TEAM]
         * marks it not free; null entries are skipped.
         */
        protected void fill() {
            isFreeCountry = true;
            if (packages != null) {
                country = packages.getCountryCode();
                ArrayList<NFLPackages.NFLPackage> packageList = packages.getPackages();
                if (packageList != null) {
                    // The country is free only if every package is free
                    for (NFLPackages.NFLPackage pack : packageList) {
                        if (pack != null && !SKU_FREE.equalsIgnoreCase(pack.getSku())) {
                            isFreeCountry = false;
                        }
                    }
                }
            }
        }

        protected abstract T newInstance();

        /**
         * Only config is required; all other builder values may stay at their defaults.
         */
        protected void validate() {
            if (config == null) {
                throw new IllegalStateException("Config must be specificed.");
            }
        }
    }
}
