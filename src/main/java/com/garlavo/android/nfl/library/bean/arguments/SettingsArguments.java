/*
 * Packs a settings request (an int type and an optional url) into Intent extras and unpacks it
 * again, using the literal keys "type" and "url" on both sides.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.content.Intent;

public class SettingsArguments {

    /**
     * Request kinds stored under "type"; newInstance yields -1 when the extra is absent, which
     * matches none of these.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_REQUEST_ACCOUNT = 2;
    public static final int TYPE_REQUEST_CC = 3;
    public static final int TYPE_REQUEST_HELP = 4;

    public final int type;
    public final String url;

    private SettingsArguments(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public static SettingsArguments newInstance(Intent intent){
        int type = intent.getIntExtra("type", -1);
        String url = intent.getStringExtra("url");
        return new SettingsArguments(type, url);
    }

    public static Intent createSettingsIntent(int type){
        return createSettingsIntent(type, null);
    }

    public static Intent createSettingsIntent(int type, String url){
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        return intent;
    }
}
