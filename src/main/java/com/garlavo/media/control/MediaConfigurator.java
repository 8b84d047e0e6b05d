/*
 * Keeps the player's defaults so they persist. The interface pairs a getter and a setter for each
 * value, and DefaultMediaConfigurator maps each value to a fixed key in a private shared
 * preferences file. Reads fall back to 0, null or a default MediaStrategy when nothing was saved.
 * Writes go through apply, which updates memory at once and the file in the background.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player defaults: bandwidth in kbps (0 for none), decoder strategy, closed caption channel (0
 * for off) and audio language (null for none).
 */
public interface MediaConfigurator {

    int getDefaultBandwidth();

    void setDefaultBandwidth(int bandwidth);

    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy strategy);

    int getDefaultClosedCaption();

    void setDefaultClosedCaption(int channel);

    String getDefaultLanguage();

    void setDefaultLanguage(String language);

    /**
     * Keeps the defaults in shared preferences, one file for video and one for audio, so every
     * instance of a kind sees the same values and they outlive the process.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        /**
         * The keys are the same in both files; only the file name separates video settings from
         * audio settings.
         */
        private static final String KEY_BANDWIDTH = "default_bandwidth";
        private static final String KEY_STRATEGY = "media_strategy";
        private static final String KEY_CLOSED_CAPTION = "default_closed_caption";
        private static final String KEY_LANGUAGE = "default_language";

        private final SharedPreferences mPreferences;

        private DefaultMediaConfigurator(Context context, String name) {
            // Private mode; within one process, every instance opened with the same name shares
            // one preferences object.
            mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public static DefaultMediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(context, "media_configurator_video");
        }

        public static DefaultMediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(context, "media_configurator_audio");
        }

        @Override
        public int getDefaultBandwidth() {
            return mPreferences.getInt(KEY_BANDWIDTH, 0);
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            mPreferences.edit().putInt(KEY_BANDWIDTH, bandwidth).apply();
        }

        /**
         * A new instance on every call; changes to it are kept only through setMediaStrategy.
         */
        @Override
        public MediaStrategy getMediaStrategy() {
            // With nothing stored, fromString gets null and the result keeps the field defaults:
            // preferredDecoder 1 and no bandwidth cap.
            return new MediaStrategy().fromString(mPreferences.getString(KEY_STRATEGY, null));
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            // A null strategy stores null, which shared preferences treat as removing the key, so
            // the next read yields the defaults.
            final String text = strategy != null ? strategy.toString(new StringBuffer()).toString() : null;
            mPreferences.edit().putString(KEY_STRATEGY, text).apply();
        }

        @Override
        public int getDefaultClosedCaption() {
            return mPreferences.getInt(KEY_CLOSED_CAPTION, 0);
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mPreferences.edit().putInt(KEY_CLOSED_CAPTION, channel).apply();
        }

        @Override
        public String getDefaultLanguage() {
            return mPreferences.getString(KEY_LANGUAGE, null);
        }

        @Override
        public void setDefaultLanguage(String language) {
            mPreferences.edit().putString(KEY_LANGUAGE, language).apply();
        }
    }
}
