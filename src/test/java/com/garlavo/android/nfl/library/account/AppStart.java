/*
 * Starts a feed server over the stubs/data files and walks the Robolectric application through its
 * launch notifications, so account code can be called as it would be after a normal start. It
 * returns the running server, which the caller must stop.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.android.nfl.basename.application.NFLApplication;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.callable.AccountCallable;
import com.garlavo.android.nfl.library.assist.callable.CountriesCallable;
import com.garlavo.android.nfl.library.assist.callable.SeasonsCallable;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.dao.parser.AccountConfigParser;
import com.garlavo.android.nfl.library.dao.parser.AdvanceConfigParser;
import com.garlavo.framework.application.config.ConfigManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import feedserver.FeedServer;

/**
 * Brings the app's account state up against the feed server stand-in, in the splash screen's
 * order: local config, server config, account config, then the custom data with the account built
 * for it.
 */
public final class AppStart {

    private AppStart() {
    }

    public static FeedServer start(boolean adobePass) throws Exception {
        // Port 0 is passed, and the port actually used is read back from getPort() to build the
        // base URL.
        final FeedServer server = new FeedServer(new File("stubs/data"), 0);
        server.start();
        final NFLApplication app = (NFLApplication) RuntimeEnvironment.getApplication();
        app.notifyApplicationLaunched();
        // Pointing base at the local server comes before any ConfigManager lookup of a feed URL
        // below.
        ConfigManager.putParam("base", "http://127.0.0.1:" + server.getPort());
        app.notifyServerConfigLoaded(AdvanceConfigParser.parse(ConfigManager.getValue("configFeedUrl"), "device",
                new AppConfig()).getParams());
        // The Adobe Pass switch is set after the server config is loaded and before the account
        // config is parsed and the account built from it.
        NFLManager.getInstance().setUsingAdobepass(adobePass);
        final AccountConfig config = AccountConfigParser.parse(ConfigManager.getValue("accountConfigFeedUrl"), "device");
        // Each callable is invoked directly on this thread, so seasons, countries and the account
        // are all loaded before notifyInitialized.
        app.notifyCustomDataCreated(new CustomData.Builder().setSeasons(new SeasonsCallable().call())
                .setCountries(new CountriesCallable().call()).setAccount(new AccountCallable(config).call())
                .setLocationInformation(new LocationInformation()).build());
        app.notifyInitialized();
        return server;
    }
}
