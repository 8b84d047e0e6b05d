/*
 * Keeps a first-run flag for the cast guide in private shared preferences, shows a showcase guide
 * anchored on the media route button or a given target, turns Google Play services connection
 * error codes into localized messages, and picks an image address for cast media. The preferences
 * object is cached in a static field on first use, so every later call reuses it whatever context
 * is passed. Callers are expected to check isFtuShown, show the guide, then call setFtuShown so it
 * is not shown again.
 */
package com.garlavo.android.chromecast.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.a.c;
import com.github.amlcurran.showcaseview.a.h;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.garlavo.android.chromecast.R;

import java.util.List;

import org.json.JSONObject;

public class CastUtil {

    private static final String S_SHARE_NAME = "com.garlavo.android.chromecast.CastUtil.CastUtil.S_SHARE_NAME";

    private static final String S_SHARE_NAME_KEY_CHROMECAST = "com.garlavo.android.chromecast.CastUtil.S_SHARE_NAME_KEY_CHROMECAST";

    /**
     * Filled lazily by getSharePreferences from the first non-null context and never reset.
     */
    private static SharedPreferences sShare;

    private CastUtil() {
    }

    public static void setFtuShown(Context context) {
        SharedPreferences share = getSharePreferences(context);
        // A null context leaves nothing to write to, so the flag is silently not stored. commit
        // writes synchronously before returning.
        if (share != null)
            share.edit().putBoolean(S_SHARE_NAME_KEY_CHROMECAST, true).commit();
    }

    public static boolean isFtuShown(Context context) {
        SharedPreferences share = getSharePreferences(context);
        // With no context the guide counts as already shown, so a caller without a context never
        // shows it.
        if (share == null)
            return true;
        // Only the key's presence is checked, not its stored value, so any entry under this key
        // means shown.
        return share.contains(S_SHARE_NAME_KEY_CHROMECAST);
    }

    private static SharedPreferences getSharePreferences(Context context) {
        if (context == null)
            return null;
        if (sShare == null)
            sShare = context.getSharedPreferences(S_SHARE_NAME, Context.MODE_PRIVATE);
        return sShare;
    }

    public static boolean showCaseView(Activity activity, String guideText){
       // Uses a delay of 0, which the four-argument overload treats as no delay.
       return showCaseView(activity, new c(activity, c.a_2.MEDIA_ROUTE_BUTTON),guideText,0);
    }

    public static boolean showCaseView(Activity activity, String guideText, int delayMS){
        return showCaseView(activity, new c(activity, c.a_2.MEDIA_ROUTE_BUTTON),guideText,delayMS);
    }

    public static boolean showCaseView(Activity activity,h anchor, String guideText, int delayMS){
        try {
            ShowcaseView.a_2 arrow = new ShowcaseView.a_2(activity)
                    .a(anchor)
                    .a(guideText);
            // Zero or negative delays skip the delay call entirely.
            if(delayMS > 0){
                arrow.a(delayMS);
            }
            arrow.a();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public static String getMessage(Context context, int error){
        Resources resources = context.getResources();
        // Starts from the unknown-issue text, so any code not matched below, such as a success
        // code, yields that generic message.
        String message = resources.getString(R.string.common_google_play_services_unknown_issue);
        switch (error){
            case ConnectionResult.SERVICE_MISSING :
                message = resources.getString(R.string.common_google_play_services_install_text);
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = resources.getString(R.string.common_google_play_services_update_text);
                break;

            case ConnectionResult.SERVICE_DISABLED:
                message = resources.getString(R.string.common_google_play_services_enable_text);
                break;

            case ConnectionResult.INVALID_ACCOUNT:
                message = resources.getString(R.string.common_google_play_services_invalid_account_text);
                break;

            case ConnectionResult.NETWORK_ERROR:
                message = resources.getString(R.string.common_google_play_services_network_error_text);
                break;

            case ConnectionResult.SERVICE_INVALID:
                message = resources.getString(R.string.common_google_play_services_unsupported_text);
                break;

            case ConnectionResult.DATE_INVALID:
                message = resources.getString(R.string.common_google_play_services_unsupported_date_text);
                break;
        }
        return message;
    }

    public static Uri getImageUrl(MediaInfo info) {
        if (info == null) {
            return null;
        }
        JSONObject customData = info.getCustomData();
        // A non-blank "image" field in the custom data wins over the metadata images; a missing
        // field gives an empty string from optString, and blank or whitespace-only values fall
        // through.
        if (customData != null){
            String imageString = customData.optString("image");
            if (imageString != null && imageString.trim().length() > 0)
                return Uri.parse(imageString);
        }
        MediaMetadata mediaMetadata = info.getMetadata();
        if (mediaMetadata == null) {
            return null;
        }
        List<WebImage> images = mediaMetadata.getImages();
        // Only the first metadata image is used; for a list of three images, index 0's URL is
        // returned and a null entry there gives null rather than trying the next.
        if (images != null && images.size() > 0) {
            WebImage webImage = images.get(0);
            return webImage == null ? null : webImage.getUrl();
        }
        return null;
    }
}
