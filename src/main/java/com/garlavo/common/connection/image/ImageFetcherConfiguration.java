/*
 * Holds an ImageFetcher's fixed settings, produced by its Builder. The builder starts from
 * defaults through reset, setters change values in a chain, and build first validates the numbers
 * and modes. It then creates a disc cache, memory cache, decoder and callback for any left unset,
 * and copies everything into final fields.
 */
package com.garlavo.common.connection.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.common.connection.cache.memory.MemoryCache;
import com.garlavo.common.connection.cache.memory.impl.FIFOLimitedMemoryCache;
import com.garlavo.common.connection.image.impl.CommonImageDecoder;
import com.garlavo.common.connection.image.impl.CommonImageFetchingCallback;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.File;
import java.util.Random;

public final class ImageFetcherConfiguration {

    /**
     * Package-private so ImageFetcher reads them directly, for example to fill task defaults in
     * execute.
     */
    final boolean logging;
    final boolean handleOutOfMemory;

    /**
     * Used for tasks whose version is -1 when the fetcher's own version is also unset.
     */
    final int version;
    /**
     * Given to tasks that leave these at -1; both are 0 after reset.
     */
    final int stubImage;
    final int errorImage;
    final int readTimeout;
    final int connectTimeout;
    /**
     * Sizes of the remote and cached ImageTaskPoolExecutors; build rejects zero or less.
     */
    final int remoteThreadPoolSize;
    final int cachedThreadPoolSize;

    final ImageTask.Mode discCacheMode;
    final ImageTask.Mode memoryCacheMode;

    /**
     * ImageFetcher checks it for a task's key to choose between the cached and remote pools.
     */
    final DiscCache discCache;
    final MemoryCache<String, Bitmap> memoryCache;

    final ImageDecoder decoder;
    final ImageFetchingCallback callback;

    public static final class Builder {

        public static final int DEFAULT_THREAD_POOL_SIZE = 3;
        /**
         * 4 * 1024 * 1024 is 4194304; 4 * 1000 caps the disc cache at 4000 files.
         */
        public static final int DEFAULT_MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
        public static final int DEFAULT_DISC_CACHE_COUNT = 4 * 1000;

        public static final int DEFAULT_READ_TIMEOUT = 20 * 1000;
        public static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;

        /**
         * reset applies DEFAULT_DISC_CACHE_DIRECTORY; the themed, temporary and persistent names
         * are not applied anywhere in this class.
         */
        public static final String DEFAULT_DISC_CACHE_DIRECTORY = "images-cache";
        public static final String DEFAULT_THEMED_DISC_CACHE_DIRECTORY = "images-themed";
        public static final String DEFAULT_TEMPORARY_DISC_CACHE_DIRECTORY = "images-temporary";
        public static final String DEFAULT_PERSISTENT_DISC_CACHE_DIRECTORY = "images-persistent";

        /**
         * Used only by fill, to resolve the disc cache directory.
         */
        private final Context context;

        private boolean logging;
        private boolean handleOutOfMemory;

        private int version;
        private int stubImage;
        private int errorImage;
        private int readTimeout;
        private int connectTimeout;
        private int discCacheCount;
        private int memoryCacheSize;
        private int remoteThreadPoolSize;
        private int cachedThreadPoolSize;

        private ImageTask.Mode discCacheMode;
        private ImageTask.Mode memoryCacheMode;

        private String discCacheDirectory;

        private DiscCache discCache;
        private MemoryCache<String, Bitmap> memoryCache;

        private ImageDecoder decoder;
        private ImageFetchingCallback callback;

        public Builder(final Context context) {
            this(context, true);
        }

        /**
         * With reset false every field keeps its Java default of zero, false or null, so build
         * throws at the remote pool size check unless pool sizes and both modes are set.
         */
        public Builder(final Context context, final boolean reset) {
            this.context = context;
            if (reset) {
                reset();
            }
        }

        /**
         * Also clears any supplied caches, decoder and callback, so build creates fresh ones.
         */
        public Builder reset() {
            logging = true;
            handleOutOfMemory = true;
            version = 0;
            stubImage = 0;
            errorImage = 0;
            readTimeout = DEFAULT_READ_TIMEOUT;
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            discCacheCount = DEFAULT_DISC_CACHE_COUNT;
            memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;
            remoteThreadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            cachedThreadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            discCacheDirectory = DEFAULT_DISC_CACHE_DIRECTORY;
            discCacheMode = ImageTask.Mode.ENABLED;
            memoryCacheMode = ImageTask.Mode.ENABLED;
            discCache = null;
            memoryCache = null;
            decoder = null;
            callback = null;
            return this;
        }

        public Builder setLogging(final boolean logging) {
            this.logging = logging;
            return this;
        }

        public Builder setHandleOutOfMemory(final boolean handle) {
            this.handleOutOfMemory = handle;
            return this;
        }

        public Builder setVersion(final int version) {
            this.version = version;
            return this;
        }

        public Builder setVersionRandomly() {
            this.version = Math.abs(new Random().nextInt());
            return this;
        }

        public Builder setStubImage(final int res) {
            this.stubImage = res;
            return this;
        }

        public Builder setErrorImage(final int res) {
            this.errorImage = res;
            return this;
        }

        /**
         * One value sets both the read and the connect timeout.
         */
        public Builder setTimeout(final int readAndConnect) {
            this.readTimeout = readAndConnect;
            this.connectTimeout = readAndConnect;
            return this;
        }

        public Builder setTimeout(final int read, final int connect) {
            this.readTimeout = read;
            this.connectTimeout = connect;
            return this;
        }

        /**
         * A count of zero or less makes fill create an unlimited disc cache.
         */
        public Builder setDiscCacheCount(final int count) {
            this.discCacheCount = count;
            return this;
        }

        /**
         * Checked only when no memory cache is supplied.
         */
        public Builder setMemoryCacheSize(final int size) {
            this.memoryCacheSize = size;
            return this;
        }

        public Builder setThreadPoolSize(final int size) {
            this.remoteThreadPoolSize = size;
            this.cachedThreadPoolSize = size;
            return this;
        }

        public Builder setThreadPoolSize(final int remote, final int cached) {
            this.remoteThreadPoolSize = remote;
            this.cachedThreadPoolSize = cached;
            return this;
        }

        public Builder setDiscCacheDirectory(final String name) {
            this.discCacheDirectory = name;
            return this;
        }

        public Builder setDiscCacheMode(final ImageTask.Mode mode) {
            this.discCacheMode = mode;
            return this;
        }

        public Builder setMemoryCacheMode(final ImageTask.Mode mode) {
            this.memoryCacheMode = mode;
            return this;
        }

        /**
         * A supplied disc cache makes the directory and count settings unused.
         */
        public Builder setDiscCache(final DiscCache cache) {
            this.discCache = cache;
            return this;
        }

        public Builder setMemoryCache(final MemoryCache<String, Bitmap> cache) {
            this.memoryCache = cache;
            return this;
        }

        public Builder setDecoder(final ImageDecoder decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder setCallback(final ImageFetchingCallback callback) {
            this.callback = callback;
            return this;
        }

        @Deprecated
        public Builder setImageFetchingCallback(final ImageFetchingCallback callback) {
            return setCallback(callback);
        }

        /**
         * validate runs before fill, so caches are only created from settings that passed. fill
         * writes into this builder, so a second build reuses the same cache, decoder and callback
         * instances.
         */
        public ImageFetcherConfiguration build() {
            validate();
            fill();
            return new ImageFetcherConfiguration(this);
        }

        private void fill() {
            // For example, a count of 4000 gives a cache limited to 4000 files in the resolved
            // directory, while 0 gives an unlimited one.
            if (discCache == null) {
                validateDiscCache();
                final File directory = StorageUtil.getIndividualCacheDirectory(context, discCacheDirectory);
                if (discCacheCount <= 0) {
                    discCache = new UnlimitedDiscCache(directory);
                } else {
                    discCache = new FileCountLimitedDiscCache(directory, discCacheCount);
                }
            }
            if (memoryCache == null) {
                validateMemoryCache();
                memoryCache = new FIFOLimitedMemoryCache(memoryCacheSize);
            }
            if (decoder == null) {
                // Shared instances from getInstance are used when none is supplied.
                decoder = CommonImageDecoder.getInstance();
            }
            if (callback == null) {
                callback = CommonImageFetchingCallback.getInstance();
            }
        }

        /**
         * Only negatives fail for version, stub and error image, so zero passes; pool sizes must
         * be at least 1 and both modes non-null.
         */
        private void validate() {
            if (version < 0) {
                throw new IllegalStateException("Version must be a positive number.");
            }
            if (stubImage < 0) {
                throw new IllegalStateException("Stub image must be a positive number.");
            }
            if (errorImage < 0) {
                throw new IllegalStateException("Error image must be a positive number.");
            }
            if (remoteThreadPoolSize <= 0) {
                throw new IllegalStateException("Remote thread pool size must be greater than 0.");
            }
            if (cachedThreadPoolSize <= 0) {
                throw new IllegalStateException("Cached thread pool size must be greater than 0.");
            }
            if (discCacheMode == null) {
                throw new IllegalStateException("Disc cache mode must be specificed.");
            }
            if (memoryCacheMode == null) {
                throw new IllegalStateException("Memory cache mode must be specificed.");
            }
        }

        /**
         * The directory matters only when the disc cache has to be created here.
         */
        private void validateDiscCache() {
            if (discCacheDirectory == null) {
                throw new IllegalStateException("Disc cache directory can not be null.");
            }
        }

        private void validateMemoryCache() {
            if (memoryCacheSize <= 0) {
                throw new IllegalStateException("Memory cache size must be greater than 0.");
            }
        }

    }

    /**
     * Copies the builder's values, so later builder changes do not affect this configuration.
     */
    private ImageFetcherConfiguration(final Builder builder) {
        this.logging = builder.logging;
        this.handleOutOfMemory = builder.handleOutOfMemory;
        this.version = builder.version;
        this.stubImage = builder.stubImage;
        this.errorImage = builder.errorImage;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.remoteThreadPoolSize = builder.remoteThreadPoolSize;
        this.cachedThreadPoolSize = builder.cachedThreadPoolSize;
        this.discCacheMode = builder.discCacheMode;
        this.memoryCacheMode = builder.memoryCacheMode;
        this.discCache = builder.discCache;
        this.memoryCache = builder.memoryCache;
        this.decoder = builder.decoder;
        this.callback = builder.callback;
    }

}
