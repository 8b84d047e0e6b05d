/*
 * Moves fetching outcomes from worker code onto this Handler's thread and passes them to the
 * task's callback. The static notify methods post a message that carries a pooled copy of the task
 * with its key, since the source task may be recycled before the message is delivered.
 * handleMessage then asks ImageFetcher.registered whether the task still counts; if it doesn't, a
 * completion or failure is delivered as a cancellation instead. The copy is recycled afterwards. A
 * task's handler must be set before any notify call, and its callback must be set before the
 * message is handled.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers fetching results to the task's ImageFetchingCallback on this handler's thread.
 */
final class ImageTaskHandler extends Handler {

    private static final int WHAT_FETCHING_FAILED = 0;

    private static final int WHAT_FETCHING_CANCELED = 1;

    private static final int WHAT_FETCHING_COMPLETED = 2;

    /**
     * The finally block returns the copied task to the pool even if a callback throws. Unknown
     * what codes leave task null, so nothing is recycled for them.
     */
    @Override
    public void handleMessage(final Message msg) {
        ImageTask task = null;
        try {
            switch (msg.what) {
                case WHAT_FETCHING_COMPLETED: {
                    final ImageTaskResult result = (ImageTaskResult) msg.obj;
                    task = result.task;
                    // A task no longer registered with the fetcher gets the cancel callback
                    // instead, and its bitmap is not handed over.
                    if (ImageFetcher.registered(task)) {
                        onFetchingCompleted(task, result.bitmap);
                    } else {
                        onFetchingCanceled(task);
                    }
                    break;
                }
                case WHAT_FETCHING_FAILED: {
                    task = (ImageTask) msg.obj;
                    if (ImageFetcher.registered(task)) {
                        onFetchingFailed(task, msg.arg1);
                    } else {
                        onFetchingCanceled(task);
                    }
                    break;
                }
                case WHAT_FETCHING_CANCELED: {
                    onFetchingCanceled(task = (ImageTask) msg.obj);
                    break;
                }
                default:
                    break;
            }
        } finally {
            // Release this task reference.
            if (task != null) {
                task.recycle();
            }
        }
    }

    private void onFetchingFailed(final ImageTask task, final int error) {
        task.callback.onFetchingFailed(task, error);
    }

    private void onFetchingCanceled(final ImageTask task) {
        task.callback.onFetchingCanceled(task);
    }

    private void onFetchingCompleted(final ImageTask task, final Bitmap bitmap) {
        task.callback.onFetchingCompleted(task, bitmap);
    }

    static void notifyFetchingFailed(final ImageTask srcTask, final int reason) {
        // arg1 carries the reason code through to onFetchingFailed.
        final Message msg = srcTask.handler.obtainMessage(WHAT_FETCHING_FAILED);
        msg.arg1 = reason;
        msg.obj = copy(srcTask);
        srcTask.handler.sendMessage(msg);
    }

    static void notifyFetchingCanceled(final ImageTask srcTask) {
        final Message msg = srcTask.handler.obtainMessage(WHAT_FETCHING_CANCELED);
        msg.obj = copy(srcTask);
        srcTask.handler.sendMessage(msg);
    }

    static void notifyFetchingCompleted(final ImageTask srcTask, final Bitmap bitmap) {
        final Message msg = srcTask.handler.obtainMessage(WHAT_FETCHING_COMPLETED);
        msg.obj = new ImageTaskResult(copy(srcTask), bitmap);
        srcTask.handler.sendMessage(msg);
    }

    /**
     * Reports out-of-memory through the ordinary failure path, so the callback sees it in
     * onFetchingFailed like any other failure.
     */
    static void notifyOutOfMemoryError(final ImageTask srcTask) {
        System.gc(); // Request a garbage collection.
        notifyFetchingFailed(srcTask, 3); // Out of memory failure reason.
    }

    private static ImageTask copy(final ImageTask srcTask) {
        // Make a copy, since the source task may be recycled before the message is handled.
        final ImageTask dstTask = ImageTask.obtain(srcTask);
        // obtain(srcTask) runs copy(), which clears key, so the key is restored by hand here. The
        // other queue fields (when, lock, header, handler) stay cleared on the copy.
        dstTask.key = srcTask.key;
        return dstTask;
    }

    /**
     * Pairs the copied task with its bitmap so that one completion message can carry both in
     * msg.obj.
     */
    private static class ImageTaskResult {
        final ImageTask task;
        final Bitmap bitmap;

        ImageTaskResult(final ImageTask task, final Bitmap bitmap) {
            this.task = task;
            this.bitmap = bitmap;
        }

    }

}
