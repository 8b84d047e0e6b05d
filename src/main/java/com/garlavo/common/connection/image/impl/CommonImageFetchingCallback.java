/*
 * Shows the stages of an image fetch on the task's views. When a fetch starts, the progress view
 * appears and the target shows the stub image. When it fails or completes, the progress view is
 * hidden again and the target gets the error or stub image, or the decoded bitmap. All state lives
 * on the passed ImageTask, so one shared instance can serve many tasks.
 */
package com.garlavo.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;

public class CommonImageFetchingCallback implements ImageFetchingCallback {

    private static CommonImageFetchingCallback sInstance;

    public static CommonImageFetchingCallback getInstance() {
        if (sInstance == null) sInstance = new CommonImageFetchingCallback();
        return sInstance;
    }

    @Override
    public void onFetchingStarted(ImageTask task) {
        toggleLoading(task, true);
        resetResource(task, task.stubImage);
    }

    @Override
    public void onFetchingFailed(ImageTask task, int error) {
        toggleLoading(task, false);
        // An errorImage of zero or below means no error resource was set, so the stub image is
        // shown again instead.
        if (task.errorImage > 0)
            resetResource(task, task.errorImage);
        else
            resetResource(task, task.stubImage);
    }

    @Override
    public void onFetchingCanceled(ImageTask task) {

    }

    @Override
    public void onFetchingCompleted(ImageTask task, Bitmap image) {
        toggleLoading(task, false);
        resetBitmap(task, image);
    }

    private void toggleLoading(ImageTask t, boolean showLoading) {
        // Visibility is swapped only when a progress view is attached; without one, the target
        // view's visibility is left as it is.
        if (t.progress != null) {
            t.progress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            if (t.view != null)
                t.view.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        }
    }

    private void resetResource(ImageTask t, int resId) {
        // ImageViews get the resource as their image and other views get it as their background; a
        // resId of zero or below clears the image or background instead.
        if (t.view != null) {
            if (t.view instanceof ImageView) {
                ImageView iv = (ImageView) t.view;
                if (resId > 0)
                    iv.setImageResource(resId);
                else
                    iv.setImageDrawable(null);
            } else {
                if (resId > 0)
                    t.view.setBackgroundResource(resId);
                else
                    t.view.setBackgroundDrawable(null);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void resetBitmap(ImageTask t, Bitmap bitmap) {
        if (t.view != null) {
            // Same split as resetResource: ImageViews take the bitmap directly, and any other view
            // shows it as a background drawable.
            if (t.view instanceof ImageView)
                ((ImageView) t.view).setImageBitmap(bitmap);
            else
                t.view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
}
