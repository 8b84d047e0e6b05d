package com.garlavo.android.nfl.library.assist.callable;

import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.android.nfl.library.dao.parser.NFLMessageParser;

import java.util.concurrent.Callable;

/**
 * The Callable for a AppMessage, it will return a AppMessage.
 *
 */
public class AppMessageCallable implements Callable<AppMessages> {

    /**
     * Parses again on every call; nothing is cached in this callable.
     */
    @Override
    public AppMessages call() {
        return NFLMessageParser.parse();
    }
}
