/*
 * Extends the shared base application with this app's startup and configuration choices. onCreate
 * runs the base setup first, then installs a process-wide crash handler, then creates the fantasy
 * account and fantasy data singletons from the application context. The overridden hooks turn on
 * temporary and themed images and pick the default config file by device type.
 */
package com.garlavo.android.nfl.basename.application;

import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.NFLBaseApplication;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.NFLUncaughtExceptionHandler;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;

public class NFLApplication extends NFLBaseApplication
{

    /**
     * Config file name used on phones; getDefaultConfig uses the tablet name for every other
     * device.
     */
    private static final String CONFIG_PHONE = "config_phone_special.xml";
    private static final String CONFIG_TABLET = "config_tablet_special.xml";

    @Override
    public void onCreate()
    {
        // Runs first so the base class's own setup is in place before anything below.
        super.onCreate();

        // crash printer
        Thread.setDefaultUncaughtExceptionHandler(new NFLUncaughtExceptionHandler(NFLApplication.this));

        // create NFLFantasyAccount manager
        NFLFantasyAccount.createInstance(getApplicationContext());
        // create NFLFantasyData manager
        FantasyDataProvider.createInstance(getApplicationContext());
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.android.nfl.library.application.NFLBaseApplication#isSupportTemporaryImage()
     */
    @Override
    protected boolean isSupportTemporaryImage()
    {

        return true;
    }

    @Override
    protected boolean isSupportThemedImage()
    {

        return true;
    }

    @Override
    protected String getDefaultConfig()
    {
        // Chosen on each call from NFLManager: if isPhone() is true the result is
        // config_phone_special.xml, otherwise config_tablet_special.xml.
        return NFLManager.getInstance().isPhone() ? CONFIG_PHONE : CONFIG_TABLET;
    }
}
