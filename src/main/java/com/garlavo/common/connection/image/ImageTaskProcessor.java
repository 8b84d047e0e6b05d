/*
 * Loads the bitmap for an ImageTask and reports the outcome through ImageTaskHandler. It tries the
 * memory cache first, then fetchBitmap, which each subclass supplies. process holds the task's
 * lock across the cache check and the fetch, so tasks sharing that lock run one at a time and
 * later ones can find the bitmap already in memory. The remote variant reads the disc cache and
 * falls back to the network, revalidating with If-Modified-Since when it can. The cached variant
 * reads only the disc cache and, on a miss, hands a copy of the task to a remote executor. Disc
 * reads retry out-of-memory errors with escalating recovery steps.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.garlavo.common.connection.assist.FlushedInputStream;
import com.garlavo.common.connection.util.FileUtil;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

abstract class ImageTaskProcessor {

    private static final String LOG_CACHE_IMAGE_IN_MEMORY = "Cache image in memory - [%s]";
    private static final String LOG_FAILD_TO_FETCH_IMAGE_FROM_DISC_CACHE = "Failed to fetch image from disc cache - [%s]";
    private static final String LOG_GET_IMAGE_BY_URI = "Get image by URI - [%s]";
    private static final String LOG_GET_IMAGE_FROM_DISC_CACHE = "Get image from disc cache - [%s]";
    private static final String LOG_GET_IMAGE_FROM_MEMORY_CACHE = "Get cached bitmap from memory after waiting - [%s]";
    private static final String LOG_OUT_OF_MEMORY_ERROR_OCCURS = "Out of memory error occurs. [%s]";
    private static final String LOG_START_FETCH_IMAGE = "Start fetch image [%s]";
    private static final String LOG_WAITING = "Waiting for the other thread to fetch image - [%s]";
    private static final String LOG_FAILD_TO_FETCH_IMAGE_BY_URI = "Failed to fetch image by URI - [%s]";

    /**
     * Supplies the caches, timeouts, logging switch and out-of-memory policy read throughout.
     */
    final ImageFetcherConfiguration mConfiguration;

    ImageTaskProcessor(ImageFetcherConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * The waiting message is logged only if another thread holds the lock at that moment, so it is
     * a hint rather than proof of blocking.
     */
    final void process(ImageTask task) {
        if (ImageFetcher.isLoggingEnabled(mConfiguration)) {
            ImageFetcher.info(LOG_START_FETCH_IMAGE, task);
            if (task.lock.isLocked()) {
                ImageFetcher.info(LOG_WAITING, task);
            }
        }
        // Taken before the memory-cache lookup, so a second task sharing this lock waits for the
        // first fetch and then hits the memory cache instead of fetching again.
        task.lock.lock();
        Bitmap bitmap;
        try {
            // A task that was unregistered while it waited for the lock is cancelled here, before
            // any work is done.
            if (cancelUnregisteredTask(task)) {
                return;
            }
            bitmap = ImageFetcher.getMemoryCache(task, mConfiguration);
            if (bitmap != null) {
                if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.info(LOG_GET_IMAGE_FROM_MEMORY_CACHE, task);
            } else {
                bitmap = fetchBitmap(task);
                // Checked again after a fetch, which can take long; a cancelled task does not fill
                // the memory cache.
                if (bitmap != null && cancelUnregisteredTask(task)) return;
                if (bitmap != null) {
                    if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.info(LOG_CACHE_IMAGE_IN_MEMORY, task);
                    ImageFetcher.putMemoryCache(task, bitmap, mConfiguration);
                } else {
                    // A null fetch ends here without a completion callback; in both subclasses
                    // every null return has already reported a failure, cancellation or
                    // out-of-memory, or handed the task on.
                    return;
                }
            }
        } finally {
            // Released before notifying, so the callback never runs while other tasks are blocked
            // on this lock.
            task.lock.unlock();
        }
        // Thread.interrupted clears the interrupt flag as it tests it; an interrupted or cancelled
        // task skips the callback, though its bitmap stays in the memory cache.
        if (!Thread.interrupted() && !cancelUnregisteredTask(task)){
            ImageTaskHandler.notifyFetchingCompleted(task, bitmap);
        }
    }

    protected abstract Bitmap fetchBitmap(ImageTask task);

    /**
     * Returns true, after sending the cancel notification, when ImageFetcher no longer has the
     * task registered; callers stop on true, and each such call notifies again.
     */
    protected final boolean cancelUnregisteredTask(final ImageTask task) {
        boolean cancel = false;
        if (!ImageFetcher.registered(task)) {
            ImageTaskHandler.notifyFetchingCanceled(task);
            cancel = true;
        }
        return cancel;
    }

    /**
     * Returns null for a missing file or a version mismatch. Each pass of the loop reopens the
     * file, so decoding can be retried after an out-of-memory error.
     */
    protected final Bitmap readDiscCache(File file, ImageTask task, boolean skip) throws IOException {
        OutOfMemoryAttempt attempt = OutOfMemoryAttempt.ATTEMPT_BEGIN;
        if (file.exists()) {
            while (true) {
                ImageHeader header;
                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                    // With skip set and a nonzero version, the stored header decides: a matching
                    // version decodes the rest of the stream, and a mismatch leaves the header in
                    // task.header and returns null. Otherwise the header is skipped unchecked.
                    if (skip && task.version != 0) {
                        header = ImageHeader.read(inputStream);
                        // Cleared so that a retry after an out-of-memory error during decoding
                        // skips the already-checked header instead of comparing it again.
                        skip = false;
                        if (task.version == header.version) {
                            return task.decoder.decodeStream(task, inputStream);
                        } else {
                            // Version mismatch: keep the cached header for a conditional request.
                            task.header = header;
                            return null;
                        }
                    } else {
                        ImageHeader.skipImageHeader(inputStream);
                        return task.decoder.decodeStream(task, inputStream);
                    }
                } catch (OutOfMemoryError oom) {
                    if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.error(LOG_OUT_OF_MEMORY_ERROR_OCCURS, task, oom);
                    // Trace: the first error waits 1000 ms and retries; the second clears the
                    // memory cache, waits 2000 ms and retries; the third is rethrown by
                    // ATTEMPT_END. Without handleOutOfMemory the first error propagates.
                    if (mConfiguration.handleOutOfMemory) attempt = attempt.next(mConfiguration, oom);
                    else throw oom;
                } finally {
                    FileUtil.closeQuietly(inputStream);
                }
            }
        }
        return null;
    }

    /**
     * Ignores the result of delete and any SecurityException, so deletion is best effort.
     */
    protected static void deleteFileQuietly(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (SecurityException ignore) {
        }
    }

    /**
     * Steps of out-of-memory recovery, chained through mNext from ATTEMPT_BEGIN to ATTEMPT_END.
     */
    private enum OutOfMemoryAttempt {

        /**
         * Declared first because ATTEMPT_CLEAN refers to it, and an enum constant cannot refer to
         * one declared after it.
         */
        ATTEMPT_END,
        ATTEMPT_CLEAN(2000, true, ATTEMPT_END),
        ATTEMPT_BEGIN(1000, false, ATTEMPT_CLEAN);

        private final long mWaitingTime;
        private final boolean mClean;
        private final OutOfMemoryAttempt mNext;

        /**
         * Terminal step: no wait, no cache clearing and no successor, so next rethrows.
         */
        OutOfMemoryAttempt() {
            this(0, false, null);
        }

        OutOfMemoryAttempt(long waitingTime, boolean clean, OutOfMemoryAttempt next) {
            mClean = clean;
            mWaitingTime = waitingTime;
            mNext = next;
        }

        /**
         * Clears the memory cache if this step asks for it, then rethrows when there is no
         * successor; otherwise it requests garbage collection and sleeps before the caller
         * retries.
         */
        final OutOfMemoryAttempt next(ImageFetcherConfiguration configuration, OutOfMemoryError oom) {
            if (mClean) configuration.memoryCache.clear();
            if (mNext == null) throw oom;
            System.gc();
            SystemClock.sleep(mWaitingTime);
            return mNext;
        }

    }

    static final class RemoteImageTaskProcessor extends ImageTaskProcessor {

        RemoteImageTaskProcessor(ImageFetcherConfiguration configuration) {
            super(configuration);
        }

        @Override
        protected Bitmap fetchBitmap(ImageTask task) {
            Bitmap bitmap = null;
            File file = mConfiguration.discCache.get(task.key);
            try {
                // With skip true, a version mismatch leaves the old header in task.header for the
                // conditional request below.
                bitmap = readDiscCache(file, task, true);
                if (bitmap != null) {
                    if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.info(LOG_GET_IMAGE_FROM_DISC_CACHE, task);
                    return bitmap;
                }
            } catch (OutOfMemoryError e) {
                ImageTaskHandler.notifyOutOfMemoryError(task);
                return null;
            } catch (SecurityException | FileNotFoundException e) {
                // fall back to the network
            } catch (IOException e) {
                // fall back to the network
            }
            // Checked before opening a connection so a cancelled task does no network work.
            if (cancelUnregisteredTask(task)) return null;
            Exception exception = null;
            try {
                URLConnection connection = new URL(task.uri).openConnection();
                connection.setReadTimeout(mConfiguration.readTimeout);
                connection.setConnectTimeout(mConfiguration.connectTimeout);
                // Revalidation needs both a positive cached timestamp and the old file still on
                // disc, because a 304 reply is served from that file.
                boolean modified = isValidModified(task) && file.exists();
                if (modified) {
                    connection.setIfModifiedSince(task.header.lastModified);
                }
                final FlushedInputStream stream = new FlushedInputStream(new BufferedInputStream(connection.getInputStream()));
                try {
                    // Only an HTTP 304 counts as not modified; other connection types always
                    // refetch.
                    if (modified && !isModified(connection)) {
                        long lastModified = connection.getLastModified();
                        // URLConnection.getLastModified returns 0 when the reply has no date, so
                        // the cached timestamp is kept instead.
                        if (lastModified <= 0) {
                            lastModified = task.header.lastModified;
                        }
                        // The new header is built with task.version and applied to the file, so
                        // the following read compares against that version.
                        final ImageHeader header = new ImageHeader(task.version, lastModified);
                        header.update(file);
                        bitmap = readDiscCache(file, task, true);
                    } else {
                        // The stale entry is removed before it is rewritten or bypassed.
                        deleteFileQuietly(file);
                        boolean cache = task.discCacheMode == ImageTask.Mode.ENABLED;
                        if (cache) {
                            final File cacheDirectory = file.getParentFile();
                            if (!cacheDirectory.exists()) {
                                // exists is checked again because mkdirs returns false when the
                                // directory already exists; caching is dropped only when the
                                // directory is really absent.
                                if (!cacheDirectory.mkdirs() && !cacheDirectory.exists()) {
                                    cache = false;
                                } else {
                                    StorageUtil.makeNomediaDirectory(cacheDirectory);
                                }
                            }
                        }
                        if (cache) {
                            // Header first, then the raw body, the layout readDiscCache reads
                            // back.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            try {
                                final ImageHeader header = new ImageHeader(task.version, connection.getLastModified());
                                header.write(bos);
                                FileUtil.copyStream(stream, bos);
                            } finally {
                                FileUtil.closeQuietly(bos);
                            }
                            // skip is false because the header was just written for this version.
                            // The file is put in the disc cache only after it decodes.
                            bitmap = readDiscCache(file, task, false);
                            mConfiguration.discCache.put(task.key, file);
                        } else {
                            // With caching off or impossible, the network stream is decoded
                            // directly and nothing is stored.
                            bitmap = task.decoder.decodeStream(task, stream);
                        }
                    }
                    if (bitmap != null) {
                        if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.info(LOG_GET_IMAGE_BY_URI, task);
                        return bitmap;
                    }
                    // A decode that yields null is reported with code 0, the same code as a
                    // RuntimeException.
                    ImageTaskHandler.notifyFetchingFailed(task, 0);
                } finally {
                    FileUtil.closeQuietly(stream);
                }
            } catch (OutOfMemoryError e) {
                ImageTaskHandler.notifyOutOfMemoryError(task);
                return null;
            } catch (MalformedURLException e) {
                exception = e;
                // Codes passed on failure: 1 for a malformed URL, 2 for I/O errors, 0 otherwise.
                ImageTaskHandler.notifyFetchingFailed(task, 1);
            } catch (IOException e) {
                exception = e;
                ImageTaskHandler.notifyFetchingFailed(task, 2);
            } catch (RuntimeException e) {
                exception = e;
                ImageTaskHandler.notifyFetchingFailed(task, 0);
            }
            if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.error(LOG_FAILD_TO_FETCH_IMAGE_BY_URI, task, exception);
            // Any failure discards the file, which may be partial or stale.
            deleteFileQuietly(file);
            return null;
        }

        private static boolean isValidModified(ImageTask task) {
            return task.header != null && task.header.lastModified > 0;
        }

        private static boolean isModified(URLConnection connection) throws IOException {
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection urlConnection = (HttpURLConnection) connection;
                return urlConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED;
            }
            return true;
        }

    }

    /**
     * Disc-only processor; a miss is forwarded to the remote executor instead of being fetched
     * here.
     */
    static final class CachedImageTaskProcessor extends ImageTaskProcessor {

        private final ImageTaskPoolExecutor mRemotePoolExecutor;

        CachedImageTaskProcessor(ImageFetcherConfiguration configuration, ImageTaskPoolExecutor remotePoolExecutor) {
            super(configuration);
            mRemotePoolExecutor = remotePoolExecutor;
        }

        /**
         * Returns a bitmap only on a disc hit; otherwise it returns null after queueing a remote
         * task or cancelling.
         */
        @Override
        protected Bitmap fetchBitmap(ImageTask task) {
            Exception exception = null;
            Bitmap bitmap = null;
            File file = mConfiguration.discCache.get(task.key);
            try {
                bitmap = readDiscCache(file, task, true);
                if (bitmap != null) {
                    if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.info(LOG_GET_IMAGE_FROM_DISC_CACHE, task);
                    return bitmap;
                }
            } catch (OutOfMemoryError e) {
                ImageTaskHandler.notifyOutOfMemoryError(task);
                return null;
            } catch (SecurityException | FileNotFoundException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            }
            // exception stays null when the file was just missing or its version mismatched, so
            // the log may carry no cause.
            if (ImageFetcher.isLoggingEnabled(mConfiguration)) ImageFetcher.error(LOG_FAILD_TO_FETCH_IMAGE_FROM_DISC_CACHE, task, exception);
            // A header set by a version mismatch means the remote fetch may still revalidate the
            // file, so the file is kept; otherwise it is deleted.
            if (task.header == null) deleteFileQuietly(file);
            if (!cancelUnregisteredTask(task)) {
                // When run from ImageTaskWorker, the original task is recycled once process
                // returns, so the executor gets a copy. It shares the same lock object, so it
                // waits in process until this thread releases it, and it carries the header for
                // the conditional request.
                ImageTask remote = ImageTask.obtain(task);
                remote.when = task.when;
                remote.key = task.key;
                remote.lock = task.lock;
                remote.header = task.header;
                remote.handler = task.handler;
                mRemotePoolExecutor.execute(remote);
            }
            return null;
        }

    }

}
