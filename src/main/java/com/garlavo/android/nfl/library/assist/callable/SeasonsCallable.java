package com.garlavo.android.nfl.library.assist.callable;

import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.dao.parser.SeasonParser;

import java.util.concurrent.Callable;

/**
 * The Callable for a season, it will return the seasons.
 *
 */
public class SeasonsCallable implements Callable<NFLSeasons> {

    @Override
    public NFLSeasons call() {
        // Parses the seasons again on every call; nothing is cached here.
        return SeasonParser.parse();
    }
}
