/*
 * Declares the hook that turns a task's input stream into a bitmap.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ImageDecoder {

    Bitmap decodeStream(final ImageTask task, final InputStream stream);

}
