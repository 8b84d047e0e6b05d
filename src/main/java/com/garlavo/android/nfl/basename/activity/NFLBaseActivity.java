/*
 * Base activity that ties each lifecycle step to the singleton NFLCastManager, giving it a cast
 * video consumer built for this activity. It also ties the lifecycle to Adobe Mobile lifecycle
 * collection, which starts in onResume and pauses in onPause. onCreate creates a display manager
 * registered with a Handler on the main thread; onDestroy unregisters it and notifies the cast
 * manager before the superclass destroy runs. Key events go to the cast manager first and reach
 * normal handling only when it does not consume them.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.mobile.Config;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.assist.NFLDisplayManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastButton;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastVideoConsumer;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.framework.activity.BaseActivity;

public class NFLBaseActivity extends BaseActivity{

    private NFLCastManager mCastManager;
    /**
     * Created once, with this activity; the same consumer is handed to the cast manager on every
     * resume and pause.
     */
    private NFLCastVideoConsumer mCastConsumer = new NFLCastVideoConsumer(this);
    private NFLDisplayManager mDisplayManager;

    protected final String TAG = "NFL_Activity";
    private NFLLogger mCastLog;

    /**
     * Set in onPause and cleared in onResume; subclasses read it through isPaused to skip work
     * while the screen is in the background.
     */
    private boolean mPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCastLog = new NFLLogger();
        mCastManager = NFLCastManager.getInstance();
        mCastManager.onCreate(this,null);

        mDisplayManager = new NFLDisplayManager(this);
        mDisplayManager.register(new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        mCastManager.onResume(this,mCastConsumer);
        Config.collectLifecycleData();
        mCastLog.log(TAG,"collectLifecycleData");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        mCastManager.onPause(mCastConsumer);
        Config.pauseCollectingLifecycleData();
        mCastLog.log(TAG,"pauseCollectingLifecycleData");
    }

    @Override
    protected void onDestroy() {
        mDisplayManager.unregister();
        mCastManager.onDestroy(this,null);
        super.onDestroy();
    }

    protected boolean isPaused() {
        return mPaused;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // ViewUtil gets the first chance to build each inflated view; when it returns null, the
        // default creation is used.
        View view = ViewUtil.createView(name, context, attrs);
        if (null == view) {
            view = super.onCreateView(name, context, attrs);
        }
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the cast manager consumes the key; false passes it on to the normal
        // handling.
        boolean result = NFLCastManager.getInstance().onKeyDown(keyCode);
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = NFLCastManager.getInstance().onKeyUp(keyCode);
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    public NFLDisplayManager getDisplayManager() {
        return mDisplayManager;
    }

    /**
     * Inflates a cast button into the container with the given id, gives it the cast manager's
     * route dialog factory and selector, and adds it as the last child. The id must name a
     * ViewGroup in the current layout.
     */
    protected final void addCastControlTag(int viewId){
        ViewGroup container = (ViewGroup) findViewById(viewId);
        NFLCastButton castButton = (NFLCastButton)
                getLayoutInflater().inflate(R.layout.cast_button,container,false);
        castButton.setDialogFactory(NFLCastManager.getInstance()
                .getMediaRouteDialogFactory());
        castButton.setRouteSelector(NFLCastManager.getInstance()
                .getMediaRouteSelector());
        container.addView(castButton);
    }
}
