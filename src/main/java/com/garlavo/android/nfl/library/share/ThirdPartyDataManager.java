/*
 * Stores string pairs in a separate private SharedPreferences file for each ThirdPartyType, named
 * after the enum constant. Each file is opened on first use and cached in a static field, so later
 * calls reuse it whatever context they pass. The helpers do nothing, or return null or false, when
 * type or key is null.
 */
package com.garlavo.android.nfl.library.share;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdPartyDataManager {

    private static SharedPreferences sSharedPreferencesFaceBook;
    private static SharedPreferences sSharedPreferencesTwitter;
    private static SharedPreferences sSharedPreferencesGooglePlus;

    /**
     * Returns null for a null type. The context is only used the first time a given type is
     * opened.
     */
    public static SharedPreferences getSharePreferences(Context context, ThirdPartyType type) {
        SharedPreferences sharePreferences = null;
        if (type != null) {
            switch (type) {
                case TWITTER:
                    if (sSharedPreferencesTwitter == null)
                        sSharedPreferencesTwitter = context.getSharedPreferences(type.name(), Context.MODE_PRIVATE);
                    sharePreferences = sSharedPreferencesTwitter;
                    break;
                case FACEBOOK:
                    if (sSharedPreferencesFaceBook == null)
                        sSharedPreferencesFaceBook = context.getSharedPreferences(type.name(), Context.MODE_PRIVATE);
                    sharePreferences = sSharedPreferencesFaceBook;
                    break;
                case GOOGLEPLUS:
                    if (sSharedPreferencesGooglePlus == null)
                        sSharedPreferencesGooglePlus = context.getSharedPreferences(type.name(), Context.MODE_PRIVATE);
                    sharePreferences = sSharedPreferencesGooglePlus;
                    break;
            }
        }
        return sharePreferences;
    }

    public static void putData(Context context, ThirdPartyType type, String key, String value) {
        // Android treats a null value as removing the key. commit writes synchronously, and its
        // success result is not passed back.
        if (type != null && key != null)
            getSharePreferences(context, type).edit().putString(key, value).commit();
    }

    public static String getData(Context context, ThirdPartyType type, String key, String defValue) {
        String value = null;
        if (type != null && key != null) {
            SharedPreferences sharePreferences = getSharePreferences(context, type);
            // defValue is read only after contains succeeds, so a missing key gives null rather
            // than defValue.
            if (sharePreferences.contains(key))
                value = sharePreferences.getString(key, defValue);
        }
        return value;
    }

    public static void clearData(Context context, ThirdPartyType type) {
        if (type != null)
            getSharePreferences(context, type).edit().clear().commit();
    }

    public static boolean contains(Context context, ThirdPartyType type, String key){
        boolean contained = false;
        // A blank key such as "  " gives false without opening the file, although putData and
        // getData accept blank keys.
        if (type != null && key != null && key.trim().length() > 0)
            contained = getSharePreferences(context, type).contains(key);
        return contained;
    }
}
