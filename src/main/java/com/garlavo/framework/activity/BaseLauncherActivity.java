/*
 * Launcher base that reports startup progress to BaseApplication. onCreate is final: it reports
 * the launch before super.onCreate, then runs the package-private onBeforeCreated() hook, and
 * finally calls the subclass's onCreate().
 */
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.BaseCustomData;

import java.util.HashMap;

public abstract class BaseLauncherActivity extends FragmentActivity {

    @Override
    protected final void onCreate( Bundle savedInstanceState ) {
        getBaseApplication().notifyApplicationLaunched();
        super.onCreate( savedInstanceState );
        onBeforeCreated();
        onCreate();
    }

    /**
     * Package-private, so only subclasses in this package can override it.
     */
    void onBeforeCreated() {
        // do nothing here
    }

    protected abstract void onCreate();

    /**
     * Forwarders for subclasses to call as each startup step completes.
     */
    protected void notifyServerConfigLoaded( HashMap <String, String> serverConfig ) {
        getBaseApplication().notifyServerConfigLoaded( serverConfig );
    }

    protected void notifyCustomDataCreated( BaseCustomData customData ) {
        getBaseApplication().notifyCustomDataCreated( customData );
    }

    protected void notifyInitialized() {
        getBaseApplication().notifyInitialized();
    }

    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }
}
