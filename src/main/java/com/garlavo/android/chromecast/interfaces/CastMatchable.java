/*
 * A single predicate over the receiver's MediaInfo, so cast code can compare it with the content
 * held locally.
 */
package com.garlavo.android.chromecast.interfaces;

import com.google.android.gms.cast.MediaInfo;

/**
 * Tells whether media on the receiver is the content that the caller would cast.
 */
public interface CastMatchable {

    boolean matches(MediaInfo mediaInfo);

}
