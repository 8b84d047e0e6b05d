/*
 * Describes one HTTP fetch: callers fill the public fields, directly or through the obtain
 * factories, while the package-private fields hold state derived during execution. copy and
 * recycle clear that derived state, so a reused instance carries no earlier URI, key, lock or
 * header. KeyGenerator implementations turn a task into a cache key; FilterableKeyGenerator reads
 * requestUri and requestParameters, so those must be set before its generate is called, while
 * DefaultKeyGenerator uses only uri and parameters. CacheMode and ResultType are flag sets for
 * where content may come from and where it did.
 */
package com.garlavo.common.connection;

import android.text.TextUtils;

import com.garlavo.common.connection.cache.disc.DiscCache;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * The HTTP request info.
 *
 */
public final class HttpDataTask {

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Template with default field values; recycle copies it so charset returns to UTF-8 and every
     * other field to null.
     */
    private static final HttpDataTask EMPTY_HTTP_DATA_REQUEST = new HttpDataTask();

    public String uri = null;
    public String charset = DEFAULT_CHARSET;
    public Header[] requestHeaders = null;
    public CacheMode cacheMode = null;
    public RequestMode requestMode = null;
    public KeyGenerator keyGenerator = null;
    public List<NameValuePair> parameters = null;
    public HttpDataStatusFilter statusFilter = null;
    public HttpDataExecutionCallback callback = null;

    /**
     * Fields from here down are per-execution state; copy sets every one of them to null.
     */
    URI rawUri = null;
    URI requestUri = null;
    File file = null;
    String key = null;
    DiscCache cache = null;
    ResultType resultType = null;
    ReentrantLock lock = null;
    HttpDataHeader header = null;
    List<NameValuePair> requestParameters = null;

    public static HttpDataTask obtain() {
        return new HttpDataTask();
    }

    public static HttpDataTask obtain(String uri) {
        HttpDataTask task = obtain();
        if (uri != null) {
            task.uri = uri = uri.trim();
            // An optional "[charset]" prefix selects the charset of the request.
            if (uri.length() >= 2 && uri.charAt(0) == '[') {
                int to = uri.indexOf(']', 1);
                if (to != -1) {
                    task.uri = uri.substring(to + 1);
                    if (to > 1) {
                        task.charset = uri.substring(1, to);
                    }
                }
            }
        }
        return task;
    }

    /**
     * @param uri The request URI.
     * @param requestMode The request forced method.
     * @return The new {@link HttpDataTask} instance.
     */
    public static HttpDataTask obtain(String uri, RequestMode requestMode) {
        HttpDataTask task = obtain(uri);
        task.requestMode = requestMode;
        return task;
    }

    /**
     * This method's implementation is equivalent with {@link #obtain(String, com.garlavo.common.connection.HttpDataTask.RequestMode)} as the following code:
     * <pre>
     *  {@link #obtain(String, com.garlavo.common.connection.HttpDataTask.RequestMode) obtain}(uri, forcePost ? {@link RequestMode#POST} : {@link RequestMode#AUTO})
     * </pre>
     *
     * @param uri The request URI.
     * @param forcePost <ul>
     *                  <li>TRUE</li> the http request will use mode "POST"
     *                  <li>FALSE</li> the http request will auto detect mode by request parameters
     *                  </ul>
     * @return The new {@link HttpDataTask} instance.
     */
    public static HttpDataTask obtain(String uri, boolean forcePost) {
        return obtain(uri, forcePost ? RequestMode.POST : RequestMode.AUTO);
    }

    /**
     * @param uri The request URI.
     * @param parameters The request parameters.
     * @return The new {@link HttpDataTask} instance.
     */
    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters) {
        HttpDataTask task = obtain(uri);
        task.parameters = parameters;
        return task;
    }

    /**
     * @param uri The request URI.
     * @param parameters The request parameters.
     * @param cacheMode The request cache cacheMode.
     * @return The new {@link HttpDataTask} instance.
     */
    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters, CacheMode cacheMode) {
        HttpDataTask task = obtain(uri, parameters);
        task.cacheMode = cacheMode;
        return task;
    }

    public void recycle() {
        copy(EMPTY_HTTP_DATA_REQUEST);
    }

    /**
     * Copies only the caller-set configuration, sharing the same header array, parameter list,
     * filter and callback objects with the source, and clears all derived state.
     */
    public void copy(HttpDataTask request) {
        uri = request.uri;
        charset = request.charset;
        requestHeaders = request.requestHeaders;
        cacheMode = request.cacheMode;
        requestMode = request.requestMode;
        keyGenerator = request.keyGenerator;
        parameters = request.parameters;
        statusFilter = request.statusFilter;
        callback = request.callback;
        rawUri = null;
        requestUri = null;
        file = null;
        key = null;
        cache = null;
        resultType = null;
        lock = null;
        header = null;
        requestParameters = null;
    }

    /**
     * Supports ability to filter parameters that generating cache keys that does not affect HTTP responses.
     */
    public final static class FilterableKeyGenerator implements KeyGenerator {

        /**
         * Parameter names left out of generated keys; stored trimmed, with null entries skipped.
         */
        private final HashSet<String> mExceptParams = new HashSet<String>();

        public FilterableKeyGenerator(String ... exceptParams) {
            if (exceptParams != null) {
                for (String param : exceptParams) {
                    if (param != null) {
                        mExceptParams.add(format(param.trim()));
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String generate(HttpDataTask task) {
            URI request = task.requestUri;
            List<NameValuePair> parameters = task.requestParameters;
            StringBuilder b = new StringBuilder(32);
            // The separator starts as '?' and switches to '&' once anything is appended, whether
            // from the query or from parameters.
            char match = '?';
            String part = request.getScheme();
            if (part != null) {
                b.append(part).append(':');
            }
            // An opaque URI such as "mailto:x" is copied whole, and the task's parameters are not
            // added to its key.
            if (request.isOpaque()) {
                b.append(request.getRawSchemeSpecificPart());
            } else {
                part = request.getRawAuthority();
                if (part != null) {
                    b.append("//").append(part);
                }
                part = request.getRawPath();
                if (part != null) {
                    b.append(part);
                }
                if ((part = getRawQuery(request)) != null) {
                    b.append(match).append(part);
                    match = '&';
                }
                if (parameters != null) {
                    for (NameValuePair parameter : parameters) {
                        // Parameters with a null or blank name are skipped; names are trimmed
                        // before the exclusion check and before being appended.
                        if (parameter != null && (part = parameter.getName()) != null && (part = part.trim()).length() != 0 && !mExceptParams.contains(format(part))) {
                            b.append(match).append(part).append('=').append(parameter.getValue());
                            match = '&';
                        }
                    }
                }
            }
            if ((part = request.getRawFragment()) != null) {
                b.append('#').append(part);
            }
            return b.toString();
        }

        /**
         * Removes the first "name=value" pair of each excluded name from the raw query and returns
         * the rest without a leading '&', or null when nothing remains. A leading '&' is added
         * first so every pair, including the first, matches the pattern "&name=".
         */
        private String getRawQuery(URI request) {
            String value = null;
            String part = request.getRawQuery();
            if (!TextUtils.isEmpty(part)) {
                value = "&" + format(part.trim());
                String prefix;
                String replacement;
                int begin;
                int end;
                for (String except : mExceptParams) {
                    replacement = null;
                    prefix = "&" + except + "=";
                    if ((begin = value.indexOf(prefix)) >= 0) {
                        // end is the '&' opening the next pair, or -1 when the match is the last
                        // pair; the text before begin and from end onward is rejoined. Trace:
                        // "&a=1&t=9" with "t" gives begin 4, end -1 and keeps "&a=1".
                        end = value.indexOf('&', begin + prefix.length());
                        if (begin != 0) {
                            replacement = concat(replacement, value.substring(0, begin).trim());
                        }

                        if (end != -1) {
                            replacement = concat(replacement, value.substring(end));
                        }

                        // An empty or bare "&" remainder means every pair was excluded, so
                        // returning at once gives the key no query part; "&t=9" alone with "t"
                        // excluded ends here.
                        if (replacement == null || replacement.length() <= 1) {
                            return null;
                        }
                    } else {
                        replacement = value;
                    }

                    value = replacement;
                }

                // Drops the '&' added at the start; an all-blank result becomes null.
                value = value.substring(1).trim();
                if (value.length() == 0) {
                    value = null;
                }
            }
            return value;
        }

        // Parameter names are compared as they are given.
        private static String format(String s) {
            return s;
        }

        /**
         * A null first argument yields the second one unchanged.
         */
        private static String concat(String s, String s1) {
            return s != null ? s + s1 : s1;
        }
    }

    /**
     * Default implementation for {@link KeyGenerator}.
     */
    public final static class DefaultKeyGenerator implements KeyGenerator {
        private static DefaultKeyGenerator INSTANCE = new DefaultKeyGenerator();

        private DefaultKeyGenerator() {
        }

        public static DefaultKeyGenerator getInstance() {
            return INSTANCE;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String generate(HttpDataTask task) {
            String key;
            if (task.parameters != null && !task.parameters.isEmpty()) {
                StringBuilder b = new StringBuilder(32);
                b.append(HttpDataHeader.VERSION).append(task.uri).append('?');
                for (NameValuePair parameter : task.parameters) {
                    if (parameter != null) {
                        b.append(parameter.getName()).append('=').append(parameter.getValue()).append('&');
                    }
                }
                key = b.toString();
            } else {
                key = new StringBuilder().append(HttpDataHeader.VERSION).append(task.uri).toString();
            }
            return key;
        }
    }

    /**
     * Maps a task to the string used as its cache key; an implementation may read derived fields
     * such as requestUri.
     */
    public static interface KeyGenerator {

        /**
         * @param task The request instance.
         * @return New generated cache key.
         */
        public String generate(HttpDataTask task);
    }

    enum ResultType {
        /**
         * Constructor arguments are (name, dirty, cache): NETWORK is the only non-cache type and
         * CACHE_ERROR the only dirty one; HttpDataResult copies both flags.
         */
        NETWORK("NETWORK", false, false), CACHE("CACHE", false, true), CACHE_304("304 CACHE", false, true), CACHE_ERROR("DIRTY CACHE", true, true);

        final boolean cache;
        final boolean dirty;
        final String name;

        ResultType(String name, boolean dirty, boolean cache) {
            this.cache = cache;
            this.dirty = dirty;
            this.name = name;
        }
    }

    public static enum RequestMode {
        AUTO, POST
    }

    public static enum CacheMode {
        /**
         * Flags in order are readCache, readNetwork, readCacheOnError and storeCache;
         * READ_CACHE_ON_ERROR sets all four, and READ_CACHE_IF_NEEDED differs from it only in
         * readCacheOnError.
         */
        READ_CACHE_ONLY(true, false, true, false),
        READ_NETWORK_ONLY(false, true, false, false),
        READ_CACHE_ON_ERROR(true, true, true, true),
        READ_CACHE_IF_NEEDED(true, true, false, true);

        public final boolean readCache, readNetwork, readCacheOnError, storeCache;

        CacheMode(boolean readCache, boolean readNetwork, boolean readCacheOnError, boolean storeCache) {
            this.readCache = readCache;
            this.readNetwork = readNetwork;
            this.readCacheOnError = readCacheOnError;
            this.storeCache = storeCache;
        }
    }
}
