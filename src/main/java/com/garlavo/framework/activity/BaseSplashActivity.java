/*
 * Splash screen that stays up at least getSplashTime() milliseconds after creation, then finishes
 * and opens the home screen. It routes messages either to a main-thread Handler or to a background
 * LooperThread. Both share one callback, which calls the subclass's handleMessage() with a flag
 * for which thread it runs on.
 */
package com.garlavo.framework.activity;

import android.os.Handler;
import android.os.Message;

import com.garlavo.common.component.LooperThread;
import com.garlavo.common.util.DeviceUtil;

public abstract class BaseSplashActivity extends BaseLauncherActivity {

    public static final long      MIN_REST_TIME       = 10;

    public static final long      DEFAULT_SPLASH_TIME = 1000;

    private long         mStartTime;

    private Handler      mHandler;

    private LooperThread mLooperThread;

    private String mDeviceId;

    @Override
    void onBeforeCreated() {
        // Start point for the minimum splash duration checked in notifyInitialized().
        mStartTime = System.currentTimeMillis();
        mDeviceId = DeviceUtil.getDeviceId( this );

        // One callback serves both handlers; it tells them apart by each message's target.
        HandlerCallback callback = new HandlerCallback();
        mHandler = new Handler( callback );
        mLooperThread = new LooperThread( callback );
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed opening of the home screen and stops the background looper.
        mHandler.removeCallbacksAndMessages( null );
        mLooperThread.quit();
        super.onDestroy();
    }

    @Override
    protected void notifyInitialized() {
        super.notifyInitialized();

        final long splashTime = getSplashTime();
        long elapsedTime = System.currentTimeMillis() - mStartTime;
        // This is the remaining time. With the default 1000 ms and 300 ms already elapsed, 700 ms
        // remain, so the opening is posted with that delay. At 995 ms elapsed only 5 remain, which
        // is at most MIN_REST_TIME, so it happens at once.
        elapsedTime = splashTime - elapsedTime;

        if ( elapsedTime <= MIN_REST_TIME ) {
            finish();
            openHomeActivity();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                    openHomeActivity();
                }
            };
            mHandler.postDelayed( runnable, elapsedTime );
        }
    }

    protected long getSplashTime() {
        return DEFAULT_SPLASH_TIME;
    }

    protected void sendMessage( int what, Object obj, boolean toMain ) {
        Handler handler = getHandler( toMain );

        Message m = handler.obtainMessage( what, obj );
        handler.sendMessage( m );
    }

    protected void sendMessage( Message m, boolean toMain ) {
        Handler handler = getHandler( toMain );
        handler.sendMessage( m );
    }

    protected void sendEmptyMessage( int what, boolean toMain ) {
        Handler handler = getHandler( toMain );
        handler.sendEmptyMessage( what );
    }

    /**
     * true picks the main-thread handler; false picks the looper thread's handler.
     */
    private Handler getHandler( boolean toMain ) {
        return toMain ? mHandler : mLooperThread.getHandler();
    }

    protected abstract void openHomeActivity();

    protected abstract void handleMessage( Message msg, boolean onMain );

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage( Message msg ) {
            // Returning true stops the Handler from calling its own handleMessage after this
            // callback.
            BaseSplashActivity.this.handleMessage( msg, msg.getTarget() == mHandler );
            return true;
        }
    }

    public final String getDeviceId_2() {
        return mDeviceId;
    }
}
