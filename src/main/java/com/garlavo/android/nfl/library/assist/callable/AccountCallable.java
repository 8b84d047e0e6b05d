/*
 * Builds the user's account for a background call. When NFLManager reports Adobe Pass in use, it
 * returns an AdobeAccount with a new NFLPackages. Otherwise it initializes NFLAccountManager,
 * fetches packages, checks the subscription and builds an NFLAccount from them. Both paths go
 * through fill, which sets the account config plus the sample-time, live-game and preview-duration
 * settings read from ConfigManager.
 */
package com.garlavo.android.nfl.library.assist.callable;

import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.NFLAccount;
import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.android.nfl.library.account.Subscription;
import com.garlavo.android.nfl.library.account.adobepass.AdobeAccount;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.Callable;

/**
 * The Callable for a account, it will return a account by config.
 *
 */
public class AccountCallable implements Callable<BaseAccount> {

    /**
     * Preview length in seconds, 2 * 60 = 120, passed as the fallback when parsing sampleTime.
     */
    private static final long DEFAULT_PREVIEW_DURATION = 2 * 60;

    private final AccountConfig accountConfig;

    public AccountCallable(AccountConfig config) {
        accountConfig = config;
    }

    @Override
    public BaseAccount call() {
        if (NFLManager.getInstance().isUsingAdobepass()) {
            return getAdobeAccount();
        } else {
            return getNFLAccount();
        }
    }

    /**
     * @return account for nfl pass.
     */
    private NFLAccount getNFLAccount() {
        String userName = null;
        String subscription = null;

        // Initialized with this config before packages and the subscription are queried.
        NFLAccountManager.initialize(accountConfig);
        NFLPackages pckg = null;
        //Just in case we ducked while looking for packages.
        try {
            // A failure here leaves pckg null, and the account is still built with null packages.
            pckg = NFLAccountManager.getPackages();

        } catch (Exception e) {

        }
        Subscription subscriptionFromCheck = NFLAccountManager.checkSubscription();
        NFLAccount.Builder builder = new NFLAccount.Builder();

        fill(builder);

        builder.setPackages(pckg);
        if (subscriptionFromCheck != null) {
            builder.setRedZoneCats(subscriptionFromCheck.getRedZoneCats());
        }

        NFLAccount account = builder.build();

        if (subscriptionFromCheck != null) {
            userName = subscriptionFromCheck.getUserName();
            subscription = subscriptionFromCheck.getType();
        }
        // Subscription details are copied when either the user name or the type is non-blank, for
        // example an empty name with type "premium". When both are blank, including when the check
        // returned null, NFLAccountManager's cookies are cleared instead.
        if (!StringUtil.isAllBlankSpace(userName)
            || !StringUtil.isAllBlankSpace(subscription)) {
            account.setVIP(subscriptionFromCheck.isVIP());
            account.setUserName(userName);
            account.setTeam(subscriptionFromCheck.getTeam());
            account.setExpiration(subscriptionFromCheck.getExpiration());
            account.setSubscription(subscriptionFromCheck.getType());
            account.setLocProgramImage(subscriptionFromCheck.getLocProgramImage());
        } else {
            NFLAccountManager.clearCookies();
        }
        return account;
    }

    /**
     * @return account for adobepass.
     */
    private AdobeAccount getAdobeAccount() {
        AdobeAccount.Builder builder = new AdobeAccount.Builder();
        fill(builder);
        NFLPackages pckg = new NFLPackages();
        builder.setPackages(pckg);
        return builder.build();
    }

    private void fill(BaseAccount.Builder<?> builder) {
        builder.setConfig(accountConfig);
        builder.setResetSampleTime(ParseUtil.parseBoolean(ConfigManager.getValue("resetSampleTime", true)));
        builder.setSupportLiveGame(ParseUtil.parseBoolean(ConfigManager.getValue("supportLiveGame", true)));
        // sampleTime is taken as seconds and converted to milliseconds below, so 90 gives a 90000
        // ms preview and the fallback 120 gives 120000 ms.
        long sampleTime =  ParseUtil.parseLong(ConfigManager.getValue("sampleTime", true), DEFAULT_PREVIEW_DURATION);
        builder.setPreviewDuration(sampleTime * 1000L);
    }
}
