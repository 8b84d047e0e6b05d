/*
 * Carries four search strings, a title and a description for the current play and for the next
 * play, through an Android Bundle. createSearchBundle writes them, and newInstance reads them back
 * into immutable fields. Both sides pair each value with the key Extras.key gives for the same
 * K.SEARCH constant, so changing the constant on one side but not the other breaks the round trip.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.common.application.extra.Extras;

public class SearchArguments {

    public final String playTitle;
    public final String playDescription;
    public final String nextPlayTitle;
    public final String nextPlayDescription;

    public static SearchArguments newInstance(Bundle bundle) {
        return new SearchArguments(bundle);
    }

    public static Bundle createSearchBundle(String playTitle, String playDescription, String nextPlayTitle, String nextPlayDescription) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.SEARCH.PLAY_TITLE);
        bundle.putString(key, playTitle);
        key = Extras.key(K.SEARCH.PLAY_DESCRIPITON);
        bundle.putString(key, playDescription);
        key = Extras.key(K.SEARCH.NEXT_PLAY_TITLE);
        bundle.putString(key, nextPlayTitle);
        key = Extras.key(K.SEARCH.NEXT_PLAY_DESCRIPTION);
        bundle.putString(key, nextPlayDescription);
        return bundle;
    }

    /**
     * Private, so newInstance is the only way in; a key absent from the bundle leaves its field
     * null.
     */
    private SearchArguments(Bundle bundle) {
        String key = Extras.key(K.SEARCH.PLAY_TITLE);
        playTitle = bundle.getString(key);
        key = Extras.key(K.SEARCH.PLAY_DESCRIPITON);
        playDescription = bundle.getString(key);
        key = Extras.key(K.SEARCH.NEXT_PLAY_TITLE);
        nextPlayTitle = bundle.getString(key);
        key = Extras.key(K.SEARCH.NEXT_PLAY_DESCRIPTION);
        nextPlayDescription = bundle.getString(key);
    }
}
