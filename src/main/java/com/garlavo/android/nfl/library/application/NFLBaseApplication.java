/*
 * Wires up the app's singletons, HTTP layer, media player, cast and Adobe Pass at the framework's
 * lifecycle hooks. onCreate() creates the managers and routes media-player logging into the app
 * log. Later hooks apply server configuration from ConfigManager: user agent, bitrate, strategy,
 * logging, image version and cast settings. Outgoing HTTP headers live in one map that setHeader()
 * edits, and it republishes the map to HttpDataService only when an entry actually changes. Custom
 * data supplies the location header and account configuration, and a restore creates the Adobe
 * Pass account from the stored configuration.
 */
package com.garlavo.android.nfl.library.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.webkit.CookieSyncManager;

import com.garlavo.android.chromecast.NLCastConfiguration;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassViewsFactory;
import com.garlavo.android.nfl.library.application.manager.FontManager;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;
import com.garlavo.android.nfl.library.assist.cookie.NFLCookieDispatcher;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.player.chromecast.NFLVideoCastControllerActivity;
import com.garlavo.common.application.Log;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.BaseCustomData;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaStrategy;

import java.util.HashMap;

public class NFLBaseApplication extends BaseApplication
{
    /**
     * Created in onCreate(); setHeader() writes into it, so setUserAgent() and setLocation() need
     * onCreate() to have run first.
     */
    private HashMap<String, String> mHttpHeaders;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Android requires CookieSyncManager.createInstance() before
        // CookieSyncManager.getInstance() is used.
        CookieSyncManager.createInstance(this);

        mHttpHeaders = new HashMap<String, String>();

        NFLManager.createInstance(this);
        FontManager.createInstance(this);
        NFLSeasonManager.createInstance();
        NFLTeamsManager.initialize();
        NFLTeamsManager.createInstance(true);

        // Adapts the player's log interface to the app Log: logging is enabled whenever the app
        // Log is, every line goes under one fixed tag, and only the second argument is logged
        // while msg is ignored.
        MediaLog.setLogger(new MediaLog.MediaLogger()
        {
            private  final String TAG = "NFL_NeuPlayer";

            @Override
            public boolean isEnabled()
            {
                return Log.isLog();
            }

            @Override
            public void i(String msg, CharSequence ex)
            {
                Log.i(TAG, ex.toString());
            }

            @Override
            public void e(String msg, CharSequence ex)
            {
                Log.e(TAG, ex.toString());
            }

            @Override
            public void d(String msg, CharSequence ex)
            {
                Log.d(TAG, ex.toString());
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installs MultiDex right after the base context is attached, before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    protected void initHttpDataService()
    {
        HttpDataService.setCookieDispatcher(new NFLCookieDispatcher());
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));
    }

    @Override
    protected void onServerConfigLoaded()
    {
        super.onServerConfigLoaded();
        setUserAgent(ConfigManager.getValue("userAgent"));
        MediaConfigurator.DefaultMediaConfigurator config = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(this);
        // The server bitrate applies only when the configurator has no default bandwidth yet (0).
        // getValue() turns a missing or non-numeric "defaultBitrate" into 0; for example "1500"
        // gives 1500 and "abc" gives 0.
        if (config.getDefaultBandwidth() == 0)
        {
            config.setDefaultBandwidth(getValue(ConfigManager.getValue("defaultBitrate")));
        }
        MediaStrategy mediaStrategy = config.getMediaStrategy();
        // The strategy object is updated in place from the "strategy" string and then set back on
        // the configurator.
        mediaStrategy.fromString(ConfigManager.getValue("strategy"));
        config.setMediaStrategy(mediaStrategy);
        // Boolean.valueOf yields true only for "true" in any letter case; a missing value gives
        // false.
        MediaLog.setDebugging(Boolean.valueOf(ConfigManager.getValue("logging")));
    }

    @Override
    protected void onCustomDataCreated(BaseCustomData customData)
    {
        super.onCustomDataCreated(customData);
        CustomData data = (CustomData) customData;
        // Sends the preferred location as the Geo-Coord header; a null or empty location removes
        // the header instead.
        setLocation(data.getLocationInformation().getPreferredLocation());
        NFLAccountManager.initialize(data.getAccount().getConfig());

    }

    @Override
    protected void onRestoreFinished()
    {

        Log.i("Cout", "onRestoreFinished");
        super.onRestoreFinished();
        CustomData data = CustomData.getCurrentInstance();
        // Adobe Pass is set up only when custom data exists after the restore and carries an Adobe
        // configuration.
        if (data != null) initAdobePass(data.getAdobeConfig());
    }

    @Override
    protected String getAppName()
    {
        return getString(R.string.APP_NAME);
    }

    @Override
    protected ImageFetcherConfiguration getThemedImageConfig(final ImageFetcherConfiguration.Builder builder)
    {
        // ParseUtil.parseInt is given 0 as its fallback, and version 0 picks a random version
        // while any other number pins it.
        final int version = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);
        if (version == 0)
        {
            builder.setVersionRandomly();
        }
        else
        {
            builder.setVersion(version);
        }
        builder.setDiscCacheCount(0);
        builder.setStubImage(getStubImageResource(1));
        builder.setErrorImage(getErrorImageResource(1));
        builder.setDiscCacheDirectory("images-themed");
        return builder.build();
    }

    public boolean isUsingAdobe()
    {
        String useAdobe = ConfigManager.getValue("isUsingAdobepass");
        // A missing or blank "isUsingAdobepass" means false; otherwise Boolean.valueOf decides, so
        // "TRUE" gives true and "yes" gives false.
        return useAdobe == null || StringUtil.isAllBlankSpace(useAdobe) ? false : Boolean.valueOf(useAdobe);
    }

    public void setUserAgent(String userAgent)
    {
        setHeader("User-Agent", userAgent);
    }

    public void setLocation(String location)
    {
        setHeader("Geo-Coord", location);
    }

    /**
     * A non-empty value is put into the map, and a null or empty value removes the key. put()
     * returns the previous value, so a new key or a different value counts as a change. For
     * example, calling setLocation("A") twice republishes only on the first call.
     */
    private void setHeader(String key, String value)
    {
        boolean changed;
        if(value != null && value.length() > 0)
        {
            changed = !(value.equals(mHttpHeaders.put(key, value)));
        }
        else
        {
            changed = (mHttpHeaders.remove(key) != null);
        }
        if(changed)
        {
            HttpDataService.setHttpHeaders(mHttpHeaders);
        }
    }

    /**
     * Parses a decimal integer and returns 0 for null or unparsable text instead of throwing.
     */
    private static int getValue(String value)
    {
        int intValue = 0;
        if (value != null)
        {
            try
            {
                intValue = Integer.valueOf(value);
            }
            catch (NumberFormatException nfe)
            {
                intValue = 0;
            }
        }
        return intValue;
    }

    private void initAdobePass(NFLAdobePassConfigration adobeConfig)
    {
        // With a null configuration, nothing is created and NFLManager's Adobe Pass flag is left
        // unchanged.
        if (adobeConfig != null)
        {
            Log.i("Cout", isUsingAdobe() + " " + adobeConfig);
            NFLManager.getInstance().setUsingAdobepass(isUsingAdobe());
            NFLAdobePassAccount.createInstance(getApplicationContext(), adobeConfig, new NFLAdobePassViewsFactory());
        }
    }

    @Override
    protected void onInitialized()
    {
        super.onInitialized();
        // The cast receiver app ID and the debugging and enable flags come from server
        // configuration, while the touch-to-TV text and the controller activity are fixed.
        String chromecastAppId = ConfigManager.getValue("chromecastAppId");
        new NFLLogger().log("chromecastAppId: " + chromecastAppId);
        NLCastConfiguration configuration = new NLCastConfiguration(chromecastAppId, getString(R.string.CAST_TOUCH_VIDEO_TO_TV), NFLVideoCastControllerActivity.class);
        configuration.setEnableDebugging(ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
        configuration.setEnableChromeCast(ParseUtil.parseBoolean(ConfigManager.getValue("useChromecast")));
        NFLCastManager.createInstance(this, configuration);
    }
}
