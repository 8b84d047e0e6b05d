/*
 * Lists the audio feeds a game can offer, each with its feed code and a string resource for its
 * display name. getNameResource loads that string. The home and away variants also format it with
 * the two team names, and the away ones swap the order so the away team is the first argument.
 */
package com.garlavo.android.nfl.library.bean;

import android.content.res.Resources;

import com.garlavo.android.nfl.gamepass.R;

import java.io.Serializable;

public enum AudioType implements Serializable {
    NATIONAL_RADIO("ww", R.string.AUDIO_TYPE_NATIONAL_RADIO),
    HOME("home", R.string.AUDIO_TYPE_HOME) {
        @Override
        public String getNameResource(Resources resources, String home, String away) {
            return format(super.getNameResource(resources, home, away), home, away);
        }
    },
    AWAY("away", R.string.AUDIO_TYPE_AWAY) {
        @Override
        public String getNameResource(Resources resources, String home, String away) {
            // Swapped order: with a format of "%s at %s", home "A" and away "B" give "B at A".
            return format(super.getNameResource(resources, home, away), away, home);
        }
    },
    HOME_SAP("homesap", R.string.AUDIO_TYPE_HOME_SAP) {
        @Override
        public String getNameResource(Resources resources, String home, String away) {
            return format(super.getNameResource(resources, home, away), home, away);
        }
    },
    AWAY_SAP("awaysap", R.string.AUDIO_TYPE_AWAY_SAP) {
        @Override
        public String getNameResource(Resources resources, String home, String away) {
            return format(super.getNameResource(resources, home, away), away, home);
        }
    },
    UNIVISION("uni", R.string.AUDIO_TYPE_UNIVISION);

    private final String feed;
    private final int nameResource;

    AudioType(String feed, int nameResource) {
        this.feed = feed;
        this.nameResource = nameResource;
    }

    public String getFeed() {
        return feed;
    }

    /**
     * This base version ignores home and away, so NATIONAL_RADIO and UNIVISION show the resource
     * text unchanged.
     */
    public String getNameResource(Resources resources, String home, String away) {
        return resources.getString(nameResource);
    }

    private static String format(String format, String home, String away) {
        // Uses the default locale; arguments beyond the placeholders in the format are ignored.
        return String.format(format, home, away);
    }
}
