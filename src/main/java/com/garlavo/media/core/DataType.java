/*
 * Plain holders with public fields that carry data among the native engine, the players and the
 * controllers. Several are handed to native calls to be filled in place and are returned again on
 * each query, so a kept reference changes with the next query. Apart from constructors, setters
 * and one toString, they hold no behavior.
 */
package com.garlavo.media.core;

import java.util.List;

/**
 * Value types shared by the players, the engine glue and the controllers.
 */
public class DataType {

    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public enum CPUType {
        Unknown, NEON, VFPV3, VFP
    }

    /**
     * Seekable window in milliseconds; for a live stream it moves with the playlist.
     */
    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange(long beginTime, long endTime) {
            // The constructor goes through setSeekRange, so both paths set the fields the same
            // way.
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }

    /**
     * Extends the core VideoSize only to add a setter; width and height are its inherited fields.
     */
    public static class VideoSize extends com.garlavo.media.core.VideoSize {
        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A variant of the stream: the engine's id and its bitrate in bits per second.
     */
    public static class IdBitrate {
        public int id;
        public int bitrate;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        @Override
        public String toString() {
            // Integer division drops the remainder: 1499999 bps shows as 1499kbps, and anything
            // under 1000 shows as 0kbps.
            return (bitrate / 1000) + "kbps";
        }
    }

    public static class IdLanguage {
        public int id;
        public String language;

        public IdLanguage(int id, String language) {
            this.id = id;
            this.language = language;
        }
    }

    /**
     * Filled by the engine (jni_getPlayerInfo writes these fields by name); videoDuration is in
     * microseconds.
     */
    public static class PlayerInfo {
        public int bufferingPercent;
        public int downloadSpeed;
        public int dropFrameCount;
        public long bytesLoaded;
        /**
         * Divide by 1000 for the milliseconds that SeekRange uses; 90000000 here is 90 seconds.
         */
        public long videoDuration;
        public String videoCodec;
    }

    public enum PlayerState {
        Stopped, Playing, Paused
    }

    public enum PlayerType {
        Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended
    }

    public enum SourceType {
        HLS, OTHER, OFFLINE_MP4
    }

    /**
     * Playlist tags the engine does not handle itself, with the sequence index of the segment they
     * precede.
     */
    public static class UnKnownTag {
        public long sequenceIndex;
        public List<String> tags;
    }

    /**
     * The tracking URIs of one ad, and which of them were already sent.
     */
    public static class DoubleClickCMD {
        public long sequenceIndex;
        public long adID;
        public String start;
        public String firstQuartile;
        public String midpoint;
        public String thirdQuartile;
        public String complete;
        public String impression;
        public String creativeView;
        /**
         * Flags exist for the five progress URIs only; impression and creativeView have none.
         */
        public boolean isStartSend;
        public boolean isFirstQuartileSend;
        public boolean isMidPointSend;
        public boolean isThirdQSend;
        public boolean isCompleteSend;
    }

    /**
     * Failed downloads counted by kind.
     */
    public static class DownloadError {
        /**
         * Counts of failed playlist, segment and key downloads, taken from the engine's download
         * error event.
         */
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;
    }
}
