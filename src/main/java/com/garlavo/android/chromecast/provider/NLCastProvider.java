/*
 * Builds the Cast MediaInfo for one piece of content and recognizes that content again later.
 * getMediaInfo asks the subclass for a JSON custom-data object and attaches it unchanged. It also
 * derives generic metadata from that object and tags the metadata with the application id and
 * content id held here. matches reads those two tags back from a MediaInfo to decide whether it
 * was produced for the same app and content. Content type defaults to MP4 and can be set directly
 * or guessed from a URL's extension, and the setters return this so calls can be chained.
 */
package com.garlavo.android.chromecast.provider;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONObject;

public abstract class NLCastProvider implements CastProvider {
    /**
     * Custom metadata keys written by buiudMetadata and read back by matches, so both must keep
     * using the same names.
     */
    public static final String S_METADATA_KEY_APPLICATION_ID = "s_metadata_key_application_id";
    public static final String S_METADATA_KEY_CONTENT_ID = "s_metadata_key_content_id";

    /**
     * Keys expected in the subclass's custom data; only name, description and image are read here,
     * and the rest travel to the receiver inside the custom data as given.
     */
    public static final String S_CUSTOMDATA_KEY_APPDATA = "appdata";
    public static final String S_CUSTOMDATA_KEY_IMAGE = "image";
    public static final String S_CUSTOMDATA_KEY_NAME = "name";
    public static final String S_CUSTOMDATA_KEY_DESCRIPTION = "description";
    public static final String S_CUSTOMDATA_KEY_TOKEN = "token";
    public static final String S_CUSTOMDATA_KEY_CAM = "cam";
    public static final String S_CUSTOMDATA_KEY_BITRATE = "bitrate";
    public static final String S_CUSTOMDATA_KEY_DUR = "dur";
    public static final String S_CUSTOMDATA_KEY_GS = "gs";
    public static final String S_CUSTOMDATA_KEY_CC608 = "cc608";
    public static final String S_CUSTOMDATA_KEY_GT = "gt";
    public static final String S_CUSTOMDATA_KEY_PPT = "ppt";
    public static final String S_CUSTOMDATA_KEY_JSESSIONID = "jsessionid";
    public static final String S_CUSTOMDATA_KEY_TYPE = "type";
    public static final String S_CUSTOMDATA_KEY_SESSIONPOLL = "sessionpoll";
    public static final String S_CUSTOMDATA_KEY_DEFAULTVOLUME = "defaultVolume";
    public static final String S_CUSTOMDATA_KEY_DATA = "data";
    public static final String S_CUSTOMDATA_KEY_ST = "st";
    public static final String S_CUSTOMDATA_KEY_EVENT = "event";
    public static final String S_CUSTOMDATA_KEY_PID = "pid";

    private static final long serialVersionUID = 8439722537284497563L;
    public static final String S_CONTENT_TYPE_M3U8 = "application/x-mpegURL";
    public static final String S_CONTENT_TYPE_MP4 = "video/mp4";

    /**
     * The application id and content id serve as match criteria, and a null value means matches
     * accepts any value for that id.
     */
    private String mApplicationId;
    private String mContentId;
    private boolean mLive;
    private String mContentType;

    /**
     * this constructor will set ApplicationId as the package name
     */
    public NLCastProvider(Context context, String contentId, boolean live) {
        // The context must be non-null because its package name becomes the application id; the
        // content type starts as MP4 until a setter changes it.
        setApplicationId(context);
        mContentType = S_CONTENT_TYPE_MP4;
        mContentId = contentId;
        mLive = live;
    }

    @Override
    public MediaInfo getMediaInfo() {
        final MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(mContentId);

        // Fetched once so that the custom data sent and the metadata derived from it come from the
        // same object.
        final JSONObject customData = getCustomData();
        mediaInfoBuilder.setCustomData(customData);
        mediaInfoBuilder.setMetadata(buiudMetadata(customData));
        // A live provider is flagged as a live stream; anything else is sent as buffered content.
        mediaInfoBuilder.setStreamType(mLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        mediaInfoBuilder.setContentType(mContentType);

        return mediaInfoBuilder.build();
    }

    protected MediaMetadata buiudMetadata(JSONObject customData) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        // Null ids are left out of the metadata, and the same null field makes matches skip that
        // comparison.
        if (mApplicationId != null) {
            mediaMetadata.putString(S_METADATA_KEY_APPLICATION_ID, mApplicationId);
        }
        if (mContentId != null) {
            mediaMetadata.putString(S_METADATA_KEY_CONTENT_ID, mContentId);
        }
        if (customData != null) {
            // Each key is copied only when present, so absent entries leave the title, subtitle or
            // image unset; the image string is parsed as a single web image URI.
            if (customData.has(S_CUSTOMDATA_KEY_NAME)) {
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, customData.optString(S_CUSTOMDATA_KEY_NAME));
            }
            if (customData.has(S_CUSTOMDATA_KEY_DESCRIPTION)) {
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, customData.optString(S_CUSTOMDATA_KEY_DESCRIPTION));
            }
            if (customData.has(S_CUSTOMDATA_KEY_IMAGE)) {
                mediaMetadata.addImage(new WebImage(Uri.parse(customData.optString(S_CUSTOMDATA_KEY_IMAGE))));
            }
        }
        return mediaMetadata;
    }

    /**
     * should override this function, to get CustomData information
     */
    protected abstract JSONObject getCustomData();

    /**
     * check the media info whether matched
     */
    @Override
    public boolean matches(MediaInfo mediaInfo) {
        boolean result = false;
        if (mediaInfo != null) {
            MediaMetadata mediaMetadata = mediaInfo.getMetadata();
            if (mediaMetadata != null) {
                // Each id is compared only when this provider has one set, so with mContentId null
                // any content tagged with the same application id matches; a null mediaInfo or
                // missing metadata gives false.
                result = (mApplicationId == null || mApplicationId.equals(mediaMetadata.getString(S_METADATA_KEY_APPLICATION_ID)))
                        && (mContentId == null || mContentId.equals(mediaMetadata.getString(S_METADATA_KEY_CONTENT_ID)));
            }
        }
        return result;
    }

    public NLCastProvider setApplicationId(String applicationId) {
        mApplicationId = applicationId;
        return this;
    }

    public NLCastProvider setApplicationId(Context context) {
        return setApplicationId(context.getPackageName());
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public NLCastProvider setContentId(String contentId) {
        mContentId = contentId;
        return this;
    }

    public String getContentId() {
        return mContentId;
    }

    public NLCastProvider setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    /**
     * An unrecognised extension yields null, which clears the content type rather than keeping the
     * previous one.
     */
    public NLCastProvider setContentTypeByDataSource(String dataSource) {
        return setContentType(parseContentType(dataSource));
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * get the content type from url.
     * @return the content type value, currently,
     * <p>which only support mp4 and m3u8.
     */
    public static String parseContentType(String dataSource) {
        String contentType = null;
        if (dataSource != null) {
            // First try to get the content type based on the path only.
            contentType = parseContentTypeByPath(dataSource);
            if (contentType == null) {
                // If that doesn't work, try to parse the URI.
                try {
                    URI uri = new URI(dataSource);
                    String path = uri.getPath();
                    contentType = parseContentTypeByPath(path);
                } catch (URISyntaxException e) {
                    // not a valid URI: content type stays unknown
                }
            }
        }
        // Null for null input, an unparsable URI, or any extension other than mp4 or m3u8.
        return contentType;
    }

    private static String parseContentTypeByPath(String path) {
        if (path != null) {
            // Lower-cased with a fixed locale so that "VIDEO.MP4" matches and locale-specific case
            // rules cannot change the result.
            path = path.toLowerCase(Locale.US);
            if (path.endsWith(".mp4")) {
                return S_CONTENT_TYPE_MP4;
            } else if (path.endsWith(".m3u8")) {
                return S_CONTENT_TYPE_M3U8;
            }
        }
        return null;
    }

    public NLCastProvider setLive(boolean live) {
        mLive = live;
        return this;
    }

    public boolean isLive() {
        return mLive;
    }
}
