/*
 * Supplies the MediaInfo that CastControl loads, and through CastMatchable lets it tell whether
 * the receiver's current item is this content.
 */
package com.garlavo.android.chromecast.provider;

import com.google.android.gms.cast.MediaInfo;
import com.garlavo.android.chromecast.interfaces.CastMatchable;

import java.io.Serializable;

/**
 * Describes a content item for cast playback.
 */
public interface CastProvider extends CastMatchable, Serializable {

    public static final String KEY = CastProvider.class.getName();

    public MediaInfo getMediaInfo();

}
