/*
 * Entry activity that locks the screen orientation, resets shared caches and managers, and then
 * runs a headless SplashFragment. When the fragment reports completion, it hands off to the phone
 * or tablet main activity. Phones on which the manager's network flag is set get an alert instead,
 * and dismissing that alert closes the app entry. Chromecast and Adobe lifecycle data collection
 * follow this activity's create, pause, resume and destroy callbacks.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.adobe.mobile.Config;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.ui.fragment.SplashFragment;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.image.ImageFetcher;

public class SplashActivity extends FragmentActivity implements SplashFragment.ISplashEventsListener
{
    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones are fixed to portrait; other devices may rotate only between the two landscape
        // orientations.
        if (NFLManager.getInstance().isPhone())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ImageFetcher.clearMemoryCache();

        NFLTeamsManager.createInstance(true);

        // The cast manager may be absent, so its lifecycle hooks are called only when an instance
        // exists, here and in onDestroy.
        if (NFLCastManager.getInstance() != null)
        {
            NFLCastManager.getInstance().onCreate(this, null);
        }

        setContentView(R.layout.page_splash);

        // In this case initComponent is skipped, so no SplashFragment runs and onCompletion is
        // never reached; the only way out is the alert button.
        if (NFLManager.getInstance().isNetwork() && NFLManager.getInstance().isPhone())
        {
            NFLDialogManager.showAlertDialog(this, getString(R.string.NFLNO_SUPPORT_TABLET), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            });
        }
        else
        {
            // The fragment is created only on a fresh start. After recreation the fragment manager
            // restores the existing SplashFragment, and adding another would run the splash work
            // twice.
            initComponent((savedInstanceState == null));
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        Config.pauseCollectingLifecycleData();
        Log.i(TAG, "pauseCollectingLifecycleData");
    }

    @Override
    protected void onResume(){
        super.onResume();

        Config.collectLifecycleData();
        Log.i(TAG, "collectLifecycleData");
    }

    @Override
    protected void onDestroy()
    {
        if (NFLCastManager.getInstance() != null)
        {
            NFLCastManager.getInstance().onDestroy(this, null);
        }

        super.onDestroy();
    }

    @Override
    public void onCompletion(final boolean hasValidLocation)
    {
        // The season manager is created before the main activity starts. The main class is chosen
        // by the same phone check used for orientation, and the location flag from the fragment is
        // forwarded as an extra.
        NFLSeasonManager.createInstance();
        finish();
        final Class<?> cls = NFLManager.getInstance().isPhone() ? MainActivity.class : MainActivity_Tablet.class;
        final Intent intent = new Intent(this, cls);
        intent.putExtra(Extras.key(K.MAIN.HAS_VALID_LOCATION), hasValidLocation);
        startActivity(intent);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        // ViewUtil gets the first chance to build each inflated view; a null result falls back to
        // the platform's default inflation.
        final View view = ViewUtil.createView(name, context, attrs);

        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

    private void initComponent(final boolean isNeedCreateFragments)
    {
        if (isNeedCreateFragments)
        {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added by tag with no container, so it has no UI of its own in this
            // activity's layout.
            transaction.add(new SplashFragment(), TAG);
            transaction.commit();
        }
    }
}
