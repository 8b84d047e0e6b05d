/*
 * A small value object for decoder selection. It is copied field by field with from, and stored as
 * text through fromString and toString so it fits in shared preferences.
 */
package com.garlavo.media.control;

/**
 * How to choose the decoder: the preferred one (1 native, 2 GarlaVo hardware, 3 GarlaVo
 * software), the SDK range in which the native hardware decoder is trusted, and the bandwidth cap
 * in kbps of the software decoder (-1 for none).
 * <p>
 * Its text form, read by fromString and written by toString, is "name=value" pairs joined by
 * commas, such as "preferredDecoder=3,softwareBandwidthThreshold=800".
 */
public class MediaStrategy {

    /**
     * Defaults: the native decoder is preferred, the hardware decoder is trusted on every SDK, and
     * the software decoder has no cap.
     */
    public int preferredDecoder = 1;
    public int minHardwareDecoderSDK = 0;
    public int maxHardwareDecoderSDK = Integer.MAX_VALUE;
    public int softwareBandwidthThreshold = -1;

    /**
     * A null source leaves every field as it is; returns this for chaining.
     */
    public MediaStrategy from(MediaStrategy strategy) {
        if (strategy != null) {
            preferredDecoder = strategy.preferredDecoder;
            minHardwareDecoderSDK = strategy.minHardwareDecoderSDK;
            maxHardwareDecoderSDK = strategy.maxHardwareDecoderSDK;
            softwareBandwidthThreshold = strategy.softwareBandwidthThreshold;
        }
        return this;
    }

    /**
     * Sets the fields named in the text; names it does not know and values that are not integers
     * are skipped, and a null text changes nothing.
     */
    public MediaStrategy fromString(String text) {
        if (text != null) {
            // Spaces around names and values are trimmed, so "preferredDecoder = 3" also works.
            for (String pair : text.split(",")) {
                final int equals = pair.indexOf('=');
                // Skips pieces with no '=' and pieces with an empty name before it, such as "=5".
                if (equals <= 0)
                    continue;
                final String name = pair.substring(0, equals).trim();
                final int value;
                try {
                    value = Integer.parseInt(pair.substring(equals + 1).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                // A later pair wins: "preferredDecoder=2,preferredDecoder=3" leaves 3, while
                // "preferredDecoder=x" leaves the old value.
                if ("preferredDecoder".equals(name))
                    preferredDecoder = value;
                else if ("minHardwareDecoderSDK".equals(name))
                    minHardwareDecoderSDK = value;
                else if ("maxHardwareDecoderSDK".equals(name))
                    maxHardwareDecoderSDK = value;
                else if ("softwareBandwidthThreshold".equals(name))
                    softwareBandwidthThreshold = value;
            }
        }
        return this;
    }

    public StringBuffer toString(StringBuffer buffer) {
        // Always writes all four fields, so fromString of this text restores them exactly,
        // including maxHardwareDecoderSDK as 2147483647.
        return buffer.append("preferredDecoder=").append(preferredDecoder)
                .append(",minHardwareDecoderSDK=").append(minHardwareDecoderSDK)
                .append(",maxHardwareDecoderSDK=").append(maxHardwareDecoderSDK)
                .append(",softwareBandwidthThreshold=").append(softwareBandwidthThreshold);
    }
}
