// Stand-in for the cast SDK's MediaInfo: the media that the sender loads on the receiver, with
// its metadata, custom data and stream type.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType = STREAM_TYPE_NONE;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public int getStreamType() {
        return mStreamType;
    }

    @Override
    public String toString() {
        return "MediaInfo[" + mContentId + ", " + mContentType + ", " + mStreamType + "]";
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mInfo.mCustomData = customData;
            return this;
        }

        /**
         * The cast SDK's builder rejects an empty content type or an unset stream type; this stub
         * returns the info unchecked, stream type none by default.
         */
        public MediaInfo build() {
            return mInfo;
        }
    }
}
