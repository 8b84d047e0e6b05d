/*
 * Process-wide helper for the music stream volume. createInstance must run before getInstance,
 * which otherwise throws. All setters clamp to [0, max], and percent methods convert through the
 * stream maximum, truncating to whole steps.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class MediaVolumeManager {

    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private static MediaVolumeManager sInstance;

    private final AudioManager mAudioManager;

    private MediaVolumeManager(Context context) {
        // Uses the application context, so the static instance keeps no reference to a
        // shorter-lived context.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
    }

    /**
     * Later calls are ignored once an instance exists, whatever context they pass.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaVolumeManager(context);
        }
    }

    public static MediaVolumeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    public int getVolume() {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    public float getVolumePercent() {
        // For example, volume 7 of a maximum of 15 gives about 0.467.
        return getVolume() / (float) getMaxVolume();
    }

    public void setVolume(int volume, boolean showUI) {
        volume = Math.max(Math.min(volume, getMaxVolume()), 0);
        mAudioManager.setStreamVolume(STREAM_TYPE, volume, generateFlags(showUI));
    }

    public void setVolumePercent(float percent, boolean showUI) {
        percent = Math.max(Math.min(percent, 1.0f), 0.0f);
        // The cast truncates, so 0.5 of a maximum of 15 gives step 7.
        setVolume((int) (percent * getMaxVolume()), showUI);
    }

    public void addVolume(int delta, boolean showUI) {
        setVolume(getVolume() + delta, showUI);
    }

    public void addVolumePercent(float percentDelta, boolean showUI) {
        // A delta smaller than one step can leave the volume unchanged: 0.467 + 0.05 is 0.517,
        // times 15 is 7.75, which truncates back to 7.
        setVolumePercent(getVolumePercent() + percentDelta, showUI);
    }

    public void showUI() {
        // Re-applies the current level with FLAG_SHOW_UI, which shows the system volume panel
        // without changing the volume.
        setVolume(getVolume(), true);
    }

    private static final int generateFlags(boolean showUI) {
        return showUI ? AudioManager.FLAG_SHOW_UI : 0;
    }

}
