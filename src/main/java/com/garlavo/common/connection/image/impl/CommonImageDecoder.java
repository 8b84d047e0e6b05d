/*
 * Decodes image bytes for image tasks by handing the stream to BitmapFactory, with one shared
 * instance handed out by getInstance.
 */
package com.garlavo.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlavo.common.connection.image.ImageDecoder;
import com.garlavo.common.connection.image.ImageTask;

import java.io.InputStream;

public class CommonImageDecoder implements ImageDecoder {

    private static CommonImageDecoder sInstance;

    public static CommonImageDecoder getInstance() {
        // The instance is built on the first call and reused by every later call.
        if (sInstance == null) sInstance = new CommonImageDecoder();
        return sInstance;
    }

    @Override
    public Bitmap decodeStream(ImageTask task, InputStream is) {
        // The task argument is not consulted; the result is whatever BitmapFactory returns, which
        // is null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(is);
    }
}
