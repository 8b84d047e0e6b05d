/*
 * Loads bitmaps for image tasks through two thread pools, one for disc-cached images and one for
 * remote fetches. execute fills a task's unset fields from the configuration and answers from a
 * memory cache shared by every fetcher when it can. Otherwise it stamps the task with a time, a
 * per-key lock and the handler, then hands it to the pool its disc-cache check selects. A static
 * roster maps each indicator to its newest task's key, so registered can tell whether a task still
 * belongs to its view. Each constructed fetcher sits in a weakly referenced list that pokeAll,
 * cancelAll and shutdownAll walk.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garlavo.common.connection.cache.memory.impl.WeakMemoryCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageFetcher {

    private final static String TAG = "ImageFetcher";
    private final static String LOG_TRY_FETCH_IMAGE_BY_URI = "Try fetch image by URI - [%s].";
    private final static String LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE = "Try fetch image from disc cache - [%s].";
    private final static String LOG_GET_IMAGE_FROM_MEMORY_CACHE = "Get image from memory cache - [%s].";
    private final static String ERROR_NOT_INITIALIZED = "Image fetcher [%s] has not been added.";

    /**
     * Fetchers stored under integer ids by put and looked up by get.
     */
    private static final SparseArray<ImageFetcher> FETCHERS = new SparseArray<ImageFetcher>();
    /**
     * Shared by all fetchers; each get and put also passes the calling fetcher's own configured
     * memory cache.
     */
    private static final WeakMemoryCache MEMORY_CACHE = new WeakMemoryCache();
    /**
     * Maps each indicator to the key of its most recent task. Weak keys let an indicator that is
     * no longer referenced drop out of the map.
     */
    private static final Map<Object, String> VIEWS_ROSTER = Collections.synchronizedMap(new WeakHashMap<Object, String>());
    /**
     * One lock per key, so tasks for the same URI share a lock; an entry can vanish once nothing
     * else holds its key.
     */
    private static final Map<String, ReentrantLock> LOCKS_ROSTER = new WeakHashMap<String, ReentrantLock>();

    /**
     * Commands applied to every live fetcher by the static execute.
     */
    private static final byte COMMAND_POKE = 1;
    private static final byte COMMAND_CANCEL = 2;
    private static final byte COMMAND_SHUTDOWN = 3;

    private static boolean sLogging;
    private static ImageFetcher sThemedFetcher;
    private static ImageFetcher sTemporaryFetcher;
    private static ImageFetcher sPersistentFetcher;

    /**
     * Receives each WeakLink once its fetcher has been collected, so expungeStaleLinks knows which
     * links to unlink.
     */
    private static final ReferenceQueue<ImageFetcher> REFERENCE_QUEUE = new ReferenceQueue<ImageFetcher>();
    /**
     * Head of the list of every constructed fetcher, newest first.
     */
    private static WeakLink sWeakPool;

    private static final class WeakLink extends WeakReference<ImageFetcher> {

        WeakLink next;

        WeakLink(ImageFetcher fetcher) {
            super(fetcher, REFERENCE_QUEUE);
        }

    }

    private final ImageFetcherConfiguration mConfiguration;
    private final ImageTaskHandler mHandler;
    private final ImageTaskPoolExecutor mRemotePoolExecutor;
    private final ImageTaskPoolExecutor mCachedPoolExecutor;

    /**
     * Cleared by shutdown; once false, execute recycles incoming tasks instead of running them.
     */
    private volatile boolean mRunning = true;
    /**
     * -1 means unset, in which case tasks take the configuration's version.
     */
    private int mVersion = -1;

    public ImageFetcher(final ImageFetcherConfiguration configuration) {
        mConfiguration = configuration;
        mHandler = new ImageTaskHandler();
        mRemotePoolExecutor = new ImageTaskPoolExecutor(configuration.remoteThreadPoolSize, new ImageTaskProcessor.RemoteImageTaskProcessor(configuration));
        // The remote executor must exist first, because the cached task processor is given it.
        mCachedPoolExecutor = new ImageTaskPoolExecutor(configuration.cachedThreadPoolSize, new ImageTaskProcessor.CachedImageTaskProcessor(configuration, mRemotePoolExecutor));
        // Adds this fetcher to the weak list so the static poke, cancel and shutdown commands
        // reach it.
        register(this);
    }

    public static void setLoggingEnabled(final boolean enabled) {
        sLogging = enabled;
    }

    /**
     * Logging needs both the global switch and the configuration's own flag.
     */
    public static boolean isLoggingEnabled(final ImageFetcherConfiguration configuration) {
        return sLogging && configuration.logging;
    }

    /**
     * Any previous themed fetcher is shut down first; passing null leaves none, and
     * getThemedFetcher then throws.
     */
    public static void setThemedConfiguration(final ImageFetcherConfiguration configuration) {
        if (sThemedFetcher != null) {
            sThemedFetcher.shutdown();
        }
        sThemedFetcher = (configuration == null) ? null : new ImageFetcher(configuration);
    }

    public static ImageFetcher getThemedFetcher() {
        if (sThemedFetcher != null) {
            return sThemedFetcher;
        } else {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "themed"));
        }
    }

    public static void setTemporaryConfiguration(final ImageFetcherConfiguration configuration) {
        if (sTemporaryFetcher != null) {
            sTemporaryFetcher.shutdown();
        }
        sTemporaryFetcher = (configuration == null) ? null : new ImageFetcher(configuration);
    }

    public static ImageFetcher getTemporaryFetcher() {
        if (sTemporaryFetcher != null) {
            return sTemporaryFetcher;
        } else {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "temporary"));
        }
    }

    public static void setPersistentConfiguration(final ImageFetcherConfiguration configuration) {
        if (sPersistentFetcher != null) {
            sPersistentFetcher.shutdown();
        }
        sPersistentFetcher = (configuration == null) ? null : new ImageFetcher(configuration);
    }

    public static ImageFetcher getPersistentFetcher() {
        if (sPersistentFetcher != null) {
            return sPersistentFetcher;
        } else {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, "persistent"));
        }
    }

    /**
     * Any fetcher already stored under the same id is shut down before being replaced.
     */
    @Deprecated
    public static void put(final int fetcherId, final ImageFetcherConfiguration configuration) {
        final ImageFetcher oldFetcher = FETCHERS.get(fetcherId);
        if (oldFetcher != null) {
            oldFetcher.shutdown();
        }
        FETCHERS.put(fetcherId, new ImageFetcher(configuration));
    }

    @Deprecated
    public static ImageFetcher get(final int fetcherId) {
        final ImageFetcher fetcher = FETCHERS.get(fetcherId);
        if (fetcher != null) {
            return fetcher;
        } else {
            throw new IllegalStateException(String.format(ERROR_NOT_INITIALIZED, String.valueOf(fetcherId)));
        }
    }

    public void setVersion(final int version) {
        mVersion = version;
    }

    public void setVersionRandomly() {
        setVersion(Math.abs(new Random().nextInt()));
    }

    public void execute(final ImageTask task) {
        if (!mRunning) {
            task.recycle();
            return;
        }
        // A task version of -1 falls back to this fetcher's version, and if that is also -1 to the
        // configuration's, so with mVersion 7 the task gets 7.
        if (task.version == -1) {
            task.version = mVersion;
            if (task.version == -1) {
                task.version = mConfiguration.version;
            }
        }
        // Each field left at -1 or null takes the configuration default.
        if (task.stubImage == -1) {
            task.stubImage = mConfiguration.stubImage;
        }
        if (task.errorImage == -1) {
            task.errorImage = mConfiguration.errorImage;
        }
        if (task.decoder == null) {
            task.decoder = mConfiguration.decoder;
        }
        if (task.callback == null) {
            task.callback = mConfiguration.callback;
        }
        if (task.discCacheMode == null) {
            task.discCacheMode = mConfiguration.discCacheMode;
        }
        if (task.memoryCacheMode == null) {
            task.memoryCacheMode = mConfiguration.memoryCacheMode;
        }
        // desc copies the key as it stands before the key is recomputed from the URI below.
        if (task.desc == null) {
            task.desc = task.key;
        }
        if (task.indicator == null) {
            task.indicator = task.view;
        }
        // The started callback fires before the URI check, so a task with no URI is reported as
        // started and then failed.
        task.callback.onFetchingStarted(task);
        if (TextUtils.isEmpty(task.uri)) {
            // Removing the roster entry stops any earlier task for this indicator from counting as
            // registered.
            if (task.indicator != null) {
                VIEWS_ROSTER.remove(task.indicator);
            }
            task.callback.onFetchingFailed(task, 1);
            return;
        }
        // The key is the URI; recording it under the indicator supersedes any earlier task for the
        // same view.
        task.key = key(task);
        if (task.indicator != null) {
            VIEWS_ROSTER.put(task.indicator, task.key);
        }
        final Bitmap bitmap = getMemoryCache(task, mConfiguration);
        // A recycled bitmap counts as a miss and the image is fetched again.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (isLoggingEnabled(mConfiguration)) {
                info(LOG_GET_IMAGE_FROM_MEMORY_CACHE, task);
            }
            task.callback.onFetchingCompleted(task, bitmap);
            return;
        }
        // Time, lock and handler are set only on this path, since memory-cache hits never reach a
        // pool.
        task.when = when(task);
        task.lock = lock(task);
        task.handler = mHandler;
        // A disc-cache hit goes to the cached pool; anything else is fetched remotely.
        if (mConfiguration.discCache.contains(task.key)) {
            if (isLoggingEnabled(mConfiguration)) {
                info(LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE, task);
            }
            mCachedPoolExecutor.execute(task);
        } else {
            if (isLoggingEnabled(mConfiguration)) {
                info(LOG_TRY_FETCH_IMAGE_BY_URI, task);
            }
            mRemotePoolExecutor.execute(task);
        }
    }

    public void poke() {
        mRemotePoolExecutor.poke();
        mCachedPoolExecutor.poke();
    }

    public void cancel(final ImageTaskContext context) {
        mRemotePoolExecutor.cancel(context);
        mCachedPoolExecutor.cancel(context);
    }

    /**
     * Only drops the indicator's roster entry, so its pending task fails registered; no executor
     * is touched.
     */
    public static void cancel(final Object indicator) {
        VIEWS_ROSTER.remove(indicator);
    }

    public void shutdown() {
        mRunning = false;
        // Clears only this configuration's memory cache; the shared MEMORY_CACHE is cleared by
        // clearMemoryCache or shutdownAll.
        mConfiguration.memoryCache.clear();
        mRemotePoolExecutor.shutdown();
        mCachedPoolExecutor.shutdown();
        System.gc();
    }

    public static void pokeAll() {
        execute(COMMAND_POKE, null);
    }

    public static void cancelAll(final ImageTaskContext context) {
        execute(COMMAND_CANCEL, context);
    }

    public static void clearMemoryCache() {
        MEMORY_CACHE.clear();
    }

    public static void shutdownAll() {
        // The static references are dropped before the walk below shuts down every fetcher still
        // alive in the weak list.
        FETCHERS.clear();
        sThemedFetcher = null;
        sTemporaryFetcher = null;
        sPersistentFetcher = null;
        MEMORY_CACHE.clear();
        execute(COMMAND_SHUTDOWN, null);
        System.gc();
    }

    @Override
    protected void finalize() {
        // A fetcher collected while still running is shut down so its pools stop.
        if (mRunning) {
            shutdown();
        }
    }

    static void info(final String log, final ImageTask task) {
        Log.i(TAG, String.format(log, task.desc));
    }

    static void error(final String log, final ImageTask task, final Throwable throwable) {
        Log.e(TAG, String.format(log, task.desc), throwable);
    }

    /**
     * A task without an indicator always counts; otherwise it counts only while the roster still
     * maps its indicator to its key, so a view rebound from URI A to URI B makes A's task return
     * false.
     */
    static boolean registered(final ImageTask task) {
        if (task.indicator == null) {
            return true;
        } else {
            final String key = VIEWS_ROSTER.get(task.indicator);
            return task.key.equals(key);
        }
    }

    static Bitmap getMemoryCache(final ImageTask task, final ImageFetcherConfiguration configuration) {
        return MEMORY_CACHE.get(task.key, configuration.memoryCache);
    }

    static void putMemoryCache(final ImageTask task, final Bitmap bitmap, final ImageFetcherConfiguration configuration) {
        MEMORY_CACHE.put(task.key, bitmap, configuration.memoryCache);
    }

    private static String key(final ImageTask task) {
        return task.uri;
    }

    private static long when(final ImageTask task) {
        // The task is ignored; the stamp is the uptime clock in milliseconds.
        return SystemClock.uptimeMillis();
    }

    private static ReentrantLock lock(final ImageTask task) {
        // Reuses the lock already held for this key, creating and storing one only the first time.
        ReentrantLock lock = LOCKS_ROSTER.get(task.key);
        if (lock == null) {
            lock = new ReentrantLock();
            LOCKS_ROSTER.put(task.key, lock);
        }
        return lock;
    }

    private static void register(final ImageFetcher fetcher) {
        expungeStaleLinks();
        final WeakLink link = new WeakLink(fetcher);
        link.next = sWeakPool;
        sWeakPool = link;
    }

    /**
     * Walks the weak list, unlinking links whose fetcher is already gone but not yet queued, and
     * applies the command to each live fetcher. previous advances only past links that are kept,
     * so unlinking never skips a node.
     */
    private static void execute(final byte command, final ImageTaskContext context) {
        WeakLink link;
        WeakLink previous;
        WeakLink next;
        ImageFetcher fetcher;
        expungeStaleLinks();
        previous = null;
        link = sWeakPool;
        while (link != null) {
            fetcher = link.get();
            if (fetcher == null) {
                next = link.next;
                if (previous == null) {
                    sWeakPool = next;
                } else {
                    previous.next = next;
                }
                link.next = null;
            } else {
                switch (command) {
                    case COMMAND_POKE:
                        fetcher.poke();
                        break;
                    case COMMAND_CANCEL:
                        fetcher.cancel(context);
                        break;
                    case COMMAND_SHUTDOWN:
                        fetcher.shutdown();
                        break;
                }
                next = link.next;
                previous = link;
            }
            link = next;
        }
    }

    private static void expungeStaleLinks() {
        WeakLink link;
        WeakLink removed;
        WeakLink previous;
        WeakLink next;
        for (; ; ) {
            // Drains the queue completely; each dequeued link is searched for from the head and
            // unlinked if still present.
            removed = (WeakLink) REFERENCE_QUEUE.poll();
            if (removed == null) {
                break;
            }
            previous = null;
            link = sWeakPool;
            while (link != null) {
                if (link == removed) {
                    if (previous == null) {
                        sWeakPool = link.next;
                    } else {
                        previous.next = link.next;
                    }
                    link.next = null;
                    break;
                }
                next = link.next;
                previous = link;
                link = next;
            }
        }
    }

}
