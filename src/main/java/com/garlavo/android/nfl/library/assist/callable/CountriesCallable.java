package com.garlavo.android.nfl.library.assist.callable;

import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.Callable;

/**
 * The Callable for a countries data, it will return a countries by config.
 *
 */
public class CountriesCallable implements Callable<Countries> {

    @Override
    public Countries call() {
        // The feed URL is read from config on each call, so a changed countryFeedUrl applies to
        // the next run.
        final String url = ConfigManager.getValue("countryFeedUrl");
        return CommonParser.parse(url, new Countries());
    }
}
