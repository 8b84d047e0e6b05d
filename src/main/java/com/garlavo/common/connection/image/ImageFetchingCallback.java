/*
 * Callback contract for an ImageTask. A failure carries an int reason code and a completion
 * carries the fetched bitmap.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

/**
 * Reports the progress of an image task.
 */
public interface ImageFetchingCallback {

    void onFetchingStarted(ImageTask task);

    void onFetchingFailed(ImageTask task, int reason);

    void onFetchingCanceled(ImageTask task);

    void onFetchingCompleted(ImageTask task, Bitmap bitmap);
}
