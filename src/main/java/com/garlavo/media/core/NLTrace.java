/*
 * Formats a snapshot of one NeuPlayer's state as multi-line text for a debug overlay, queried
 * fresh from the player on each call. The switch methods only flip a flag; nothing is gathered
 * while it is off, so the queries cost nothing until debug info is turned on.
 */
package com.garlavo.media.core;

import java.util.Map;

/**
 * Builds the debug overlay text of one player while debug information is switched on.
 */
public class NLTrace {

    private final NeuPlayer mPlayer;
    private boolean mDebugInfoOn;

    public NLTrace(NeuPlayer player) {
        mPlayer = player;
    }

    public void switchDebugInfoOn() {
        mDebugInfoOn = true;
    }

    public void switchDebugInfoOff() {
        mDebugInfoOn = false;
    }

    /**
     * Null while switched off; otherwise one "name: value" line for each figure of the player.
     */
    public String getCurrentDeubgInfo() {
        if (!mDebugInfoOn)
            return null;

        final NeuPlayer player = mPlayer;
        final DataType.PlayerInfo info = player.getPlayerInfo();
        final DataType.SeekRange range = player.getSeekRange();
        final StringBuilder builder = new StringBuilder();
        builder.append("player: ").append(player.getPlayerType()).append('\n');
        builder.append("source: ").append(player.getStreamUrl()).append('\n');
        // The position goes through Util.TicksToString, while the range bounds are printed raw in
        // milliseconds.
        builder.append("position: ").append(Util.TicksToString(player.getCurrentPosition()))
                .append(" [").append(range.beginTime).append(" - ").append(range.endTime).append("] ms\n");
        builder.append("video: ").append(player.getVideoWidth()).append(" x ").append(player.getVideoHeight()).append('\n');
        builder.append("bitrate id: ").append(player.getBitrateId()).append(" of ").append(player.getBitrates().size()).append('\n');
        builder.append("download: ").append(info.downloadSpeed).append(" bps, loaded ").append(info.bytesLoaded)
                .append(" bytes, buffered ").append(info.bufferingPercent).append("%\n");
        builder.append("dropped frames: ").append(info.dropFrameCount);
        // Codec information reported so far is appended last, one line per key, in whatever order
        // getInformations gives.
        for (Map.Entry<String, String> entry : player.getInformations().entrySet())
            builder.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
        // The last line has no trailing newline.
        return builder.toString();
    }
}
