/*
 * A started, unbound service that owns one audio MediaPlayerManager from onCreate to onDestroy.
 * Calling startService again only updates whether media is enabled on that same player.
 * stopService leads to onDestroy, which releases the player.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the audio player of the application alive while the application runs, so audio can go
 * on in the background. It is started with the media enabled or not, and stopped with the
 * application.
 */
public class AudioService extends Service {

    private static final String EXTRA_MEDIA_ENABLED = "media_enabled";

    private MediaPlayerManager mAudioPlayer;

    public static void startService(Context context, boolean mediaEnabled) {
        context.startService(new Intent(context, AudioService.class).putExtra(EXTRA_MEDIA_ENABLED, mediaEnabled));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, AudioService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioPlayer = MediaPlayerManager.newAudioInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, and a missing extra counts as enabled. START_NOT_STICKY means
        // the system does not restart a killed service just to redeliver.
        if (intent != null)
            mAudioPlayer.setMediaEnabled(intent.getBooleanExtra(EXTRA_MEDIA_ENABLED, true));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mAudioPlayer.releaseMedia();
        mAudioPlayer = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
