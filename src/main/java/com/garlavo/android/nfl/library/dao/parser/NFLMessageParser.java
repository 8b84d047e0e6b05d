/*
 * Loads in-app message rules from a URL found in config, picking the phone or tablet key by device
 * type. It returns null when no URL is configured or when fetching or parsing fails.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class NFLMessageParser {

    private static final String TRIGGERULES_PHONE = "triggerRules_phone";
    private static final String TRIGGERULES_TABLET = "triggerRules_tablet";

    public static AppMessages parse(){
        AppMessages result;
        String key = NFLManager.getInstance().isPhone() ? TRIGGERULES_PHONE : TRIGGERULES_TABLET;
        String url = ConfigManager.getValue(key);
        // A blank configured URL returns null without any network call.
        if (StringUtil.isAllBlankSpace(url)) {
            result = null;
        } else {
            HttpDataTask httpDataTask = new HttpDataTask();
            // If the network request fails, a cached copy of the rules is used instead.
            httpDataTask.cacheMode = HttpDataTask.CacheMode.READ_CACHE_ON_ERROR;
            httpDataTask.uri = url;
            try{
                // Any failure in fetching or parsing is printed and turned into null, so callers
                // only need to check for null.
                result = CommonParser.parseFromString(HttpDataService.getRemoteData(httpDataTask), new AppMessages());
            } catch (Exception e){
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }


}
