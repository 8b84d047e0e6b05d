package com.garlavo.common.connection.image;

import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.locks.ReentrantLock;

/**
 * This class contains information about the fetching task and the callback.
 */
public final class ImageTask {
    /**
     * Default field value.
     */
    public static final int UNSPECIFIED = -1;
    /**
     * Reset value for the queueing time when.
     */
    public static final int NONE = 0;
    /**
     * Memory caching or disc caching flag.
     */
    public static enum Mode {
        /**
         * Indicating the flag is enabled.
         */
        ENABLED,
        /**
         * Indicating the flag is disabled.
         */
        DISABLED;
    }
    /**
     * The unique version of given image bitmap.
     */
    public int version = UNSPECIFIED;
    /**
     * The image entry displayed while the target image is being loaded and decoded.
     */
    public int stubImage = UNSPECIFIED;
    /**
     * The image entry displayed when the target image fails to load or decoder gets <b>null</b> bitmap.
     */
    public int errorImage = UNSPECIFIED;
    /**
     * Disc caching flag.
     */
    public Mode discCacheMode = null;
    /**
     * Memory caching flag.
     */
    public Mode memoryCacheMode = null;
    /**
     * The task creator's URI address of desired resource.
     */
    public String uri = null;
    /**
     * The image task description.
     */
    public String desc = null;
    /**
     * The task creator's target {@link View} object.
     */
    public View view = null;
    /**
     * An extra data object which will be delivered to the callback operation.
     */
    public Object data = null;
    /**
     * An object to determining whether the view tag is target given view or not.
     */
    public Object indicator = null;
    /**
     * The custom callback for task fetching results.
     */
    public ImageFetchingCallback callback = null;
    /**
     * The custom progress bar for connection progress indicating.
     */
    public ProgressBar progress = null;
    /**
     * The custom image data decoder for this task.
     */
    public ImageDecoder decoder = null;
    /**
     * The custom fetching task context for controlling multiple fetching requests.
     */
    public ImageTaskContext context = null;

    // Sequenced time for task ordering.
    long when = 0;
    // Unique key of this task.
    String key = null;
    // Next element in the task pool.
    ImageTask next = null;
    // Stored image header for Fetcher temporarily.
    ImageHeader header = null;
    // Lock used to guard the image.
    ReentrantLock lock = null;
    // The task handler for result callback.
    ImageTaskHandler handler = null;
    // A helper lock for task pool processing.
    private static final Object POOL_LOCK = new Object();
    // Max task pool size.
    private static final int MAX_POOL_SIZE = 150;
    // The current pool size.
    private static int sPoolSize = 0;
    // A task pool head element.
    private static ImageTask sPool;
    // A blank image task used to clear a recycled task.
    private static final ImageTask EMPTY_IMAGE_TASK = new ImageTask();

    /**
     * Pops the pool head under POOL_LOCK; clearing next detaches the task from the pool. When the
     * pool is empty, a new task is allocated outside the lock.
     */
    public static ImageTask obtain() {
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                final ImageTask task = sPool;
                sPool = task.next;
                task.next = null;
                sPoolSize--;
                return task;
            }
        }
        return new ImageTask();
    }

    /**
     * Only public fields are carried over; queueing fields of the new task start reset.
     */
    public static ImageTask obtain(final ImageTask srcTask) {
        final ImageTask destTask = ImageTask.obtain();
        destTask.copy(srcTask);
        return destTask;
    }

    public static ImageTask obtain(final ImageTaskContext context) {
        final ImageTask task = ImageTask.obtain();
        task.context = context;
        return task;
    }

    public static ImageTask obtain(final ImageTaskContext context, final String uri, final View target) {
        final ImageTask task = ImageTask.obtain();
        task.context = context;
        task.uri = uri;
        task.view = target;
        return task;
    }

    public static ImageTask obtain(final ImageTaskContext context, final String uri, final View target,
                                   final ProgressBar progress, final int stub) {
        final ImageTask task = ImageTask.obtain();
        task.context = context;
        task.uri = uri;
        task.view = target;
        task.progress = progress;
        task.stubImage = stub;
        return task;
    }

    /**
     * Every field is reset before the task is pooled. Once the pool holds MAX_POOL_SIZE (150)
     * tasks, further tasks are not kept. A task must be recycled at most once per obtain and not
     * used afterwards, because recycling links it in as the pool head.
     */
    public void recycle() {
        // Clear this task to a blank EMPTY_IMAGE_TASK and wait for runtime use.
        copy(EMPTY_IMAGE_TASK);

        // Recycle this task and add it to the head of the pool.
        synchronized (POOL_LOCK) {
            if (sPoolSize < MAX_POOL_SIZE) {
                // Pushes onto the head, so the most recently recycled task is handed out first.
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * Does not touch next, so copying never changes pool links.
     */
    public void copy(final ImageTask task) {
        // COPY PUBLIC VALUES.
        uri = task.uri;
        desc = task.desc;
        view = task.view;
        data = task.data;
        version = task.version;
        decoder = task.decoder;
        context = task.context;
        progress = task.progress;
        callback = task.callback;
        indicator = task.indicator;
        stubImage = task.stubImage;
        errorImage = task.errorImage;
        discCacheMode = task.discCacheMode;
        memoryCacheMode = task.memoryCacheMode;

        // QUEUEING RELATED VALUES.
        when = NONE;
        // Queueing fields are reset rather than copied, so a copy starts with no key, lock, header
        // or handler; callers needing the key set it afterwards.
        key = null;
        lock = null;
        header = null;
        handler = null;
    }

}
