/*
 * Each constant pairs the gt text with an audio flag that the constructor stores as final.
 */
package com.garlavo.android.nfl.library.bean.stream;

/**
 * Kind of game stream asked of the publishing point; getType is sent as its gt parameter. An audio
 * stream also needs a feed (AudioType).
 */
public enum StreamType {
    LIVE_VIDEO("live", false),
    DVR_VIDEO("dvr", false),
    ARCHIVE_VIDEO("archive", false),
    CONDENSED_VIDEO("condensed", false),
    /**
     * LIVE_VIDEO and LIVE_AUDIO both send "live", so getType alone cannot tell them apart; isAudio
     * does.
     */
    LIVE_AUDIO("live", true);

    private final String type;
    private final boolean audio;

    StreamType(String type, boolean audio) {
        this.type = type;
        this.audio = audio;
    }

    public String getType() {
        return type;
    }

    public boolean isAudio() {
        return audio;
    }
}
