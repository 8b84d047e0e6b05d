/*
 * Fetches remote text over HTTP through one shared Apache HttpClient and can keep each response as
 * a file in a disc cache, with cookies, headers, timeouts, proxy and cache defaults held in static
 * state. Every public getRemoteData or getRemoteResult call goes through executeAndProcess with an
 * HttpDataTask. That method fills the task's missing fields from the static defaults, fires the
 * task callbacks and calls execute. execute resolves the cache file, may answer from the cache,
 * otherwise sends the request, then handles 304, filtered status codes, storing and decoding. One
 * lock per cache key, shared through LOCKS_ROSTER, serialises access to each cache file, and the
 * cookie methods cast the store to SQLiteCookieStore only once initialize has run.
 */
package com.garlavo.common.connection;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.assist.UnicodeReader;
import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.cookie.SQLiteCookieStore;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.util.FileUtil;
import com.garlavo.common.connection.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * A service used to get remote text data over HTTP.
 * <p>
 * The service requests the resource with HTTP GET, or with POST when request
 * parameters are present. It accesses the URL in the given form and never
 * tries to escape it. Failures are reported with {@link ConnectionException}
 * or {@link NotFoundException}.
 * </p>
 * <p>
 * Results can be cached on disc through a {@link DiscCache}, following the
 * {@link HttpDataTask.CacheMode} of each task. Cookies are kept in memory
 * until {@link #initialize(Context)} installs a {@link SQLiteCookieStore}.
 * </p>
 *
 * <pre class="prettyprint">
 * String cmsJson = null;
 * String uri = "http://cms.example/cms/interface.json";
 * cmsJson = HttpDataService.getRemoteData(uri);
 * </pre>
 *
 * @see DiscCache
 * @see HttpDataResult
 * @see CookieStore
 * @see HttpDataExecutionCallback
 */
public final class HttpDataService {

    private static final String TAG = "HttpDataService";

    @Deprecated
    /**
     * @deprecated Use {@link #DEFAULT_USER_AGENT} instead
     */
    public static final String ANDROID_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";

    /**
     * The default HTTP header <strong>User-Agent</strong> string.
     */
    public static final String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 1.0; en-us; generic) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";

    /**
     * The default HTTP header <strong>Accept-Encoding</strong> string.
     */
    public static final String DEFAULT_ACCEPT_ENCODING = "gzip";

    /**
     * Both timeouts are applied to the shared client's params in the static initializer. They are
     * in milliseconds, as HttpConnectionParams expects, so 60000 is one minute for connecting and
     * one minute of silence while waiting for data.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 60000;

    @Deprecated
    /**
     * @deprecated Use {@link #HEADER_USER_AGENT} instead
     */
    public static final String USER_AGENT = "User-Agent";

    /**
     * A standard HTTP header <strong>User-Agent</strong>.
     */
    public static final String HEADER_USER_AGENT = "User-Agent";

    @Deprecated
    /**
     * @deprecated Use {@link #DEFAULT_CONNECTION_TIMEOUT} instead
     */
    public static final int CONNECTION_TIMEOUT = 60000;

    /**
     * A standard HTTP header <strong>Cache-Control</strong>.
     */
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";

    @Deprecated
    /**
     * @deprecated Use {@link #DEFAULT_SOCKET_TIMEOUT} instead
     */
    public static final int SOCKET_TIMEOUT = 60000;

    /**
     * A standard HTTP header value <strong>Cache-Control: no-cache</strong>.
     */
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache";

    @Deprecated
    /**
     * @deprecated Use {@link #HEADER_IF_MODIFIED_SINCE} instead
     */
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

    /**
     * A standard HTTP header <strong>Accept-Encoding</strong>.
     */
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * A standard HTTP header value <strong>Accept-Encoding: gzip</strong>.
     */
    public static final String ENCODING_GZIP = "gzip";

    /**
     * A standard HTTP header <strong>If-Modified-Since</strong>.
     */
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";

    /**
     * A standard HTTP header <strong>Last-Modified</strong>.
     */
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";

    /**
     * A standard HTTP header <strong>If-None-Match</strong>.
     */
    public static final String HEADER_IF_NONE_MATCH = "If-None-Match";

    /**
     * A standard HTTP header <strong>ETag</strong>.
     */
    public static final String HEADER_ETAG = "Etag";

    /**
     * A customized HTTP header <strong>Geo-Coord</strong>.
     */
    public static final String HEADER_GEO_COORD = "Geo-Coord";

    /**
     * The default cache directory name.
     *
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     */
    public static final String DEFAULT_CACHE_DIRECTORY = "data-cache";

    /**
     * Charset used by request to form-encode POST parameters into a UrlEncodedFormEntity.
     */
    private static final String POST_ENTITY_ENCODING = "UTF-8";
    /**
     * Set only at the end of initialize. addCookies, clearCookies, getCookiesByDomain and
     * setCookieDispatcher branch on it and cast the client's cookie store to SQLiteCookieStore
     * only when it is true.
     */
    private static volatile boolean sInitialized = false;

    /**
     * Shared marker returned by processParameters when neither the task nor the query string has
     * parameters. It is compared by identity and replaced with a fresh list before anything is
     * added, so it always stays empty. Because it is non-null, request still sends a POST for it,
     * with no body.
     */
    private static final List<NameValuePair> EMPTY_PARAMETERS =
            new ArrayList<NameValuePair>();

    /**
     * Maps a cache key to the lock guarding that key's cache file. All access is synchronised on
     * the map itself because WeakHashMap is not thread-safe, and its weak keys let an entry drop
     * out once nothing else holds the key string.
     */
    private static final Map<String, ReentrantLock> LOCKS_ROSTER =
            new WeakHashMap<String, ReentrantLock>();
    /**
     * Holds a dispatcher only until initialize hands it to the SQLite store and clears this field;
     * after that setCookieDispatcher writes straight to the store.
     */
    private static CookieDispatcher sCookieDispatcher = null;
    /**
     * When null, process leaves task.file null, so execute neither reads nor stores a cache file
     * and every request goes to the network.
     */
    private static DiscCache sDiscCache = null;

    /**
     * This and the next four defaults are copied by fill into each task whose own field is null,
     * so changing them affects only tasks executed afterwards.
     */
    private static HttpDataTask.CacheMode sCacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
    private static HttpDataTask.RequestMode sRequestMode = HttpDataTask.RequestMode.AUTO;
    private static HttpDataTask.KeyGenerator sGenerator =
            HttpDataTask.DefaultKeyGenerator.getInstance();
    private static HttpDataStatusFilter sStatusFilter =
            HttpDataStatusFilter.DefaultHttpDataStatusFilter.getInstance();
    private static HttpDataExecutionCallback sExecutionCallback = null;
    /**
     * Copied into a task by process when the task has no headers of its own; request then replaces
     * all request headers with this array.
     */
    private static Header[] sRequestHeaders = null;

    /**
     * The one client behind every request; its params, cookie store and connection pool are shared
     * by all callers.
     */
    private static final DefaultHttpClientEx HTTP_CLIENT;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private HttpDataService() {

    }

    static {
        // The static initializer runs before any other member is used, so the shared client always
        // has the default timeouts, the browser-compatible cookie policy and the logging
        // interceptor.
        final HttpParams params = new BasicHttpParams();

        setTimeout(params, DEFAULT_CONNECTION_TIMEOUT,
                DEFAULT_SOCKET_TIMEOUT);
        setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);

        // A thread-safe connection manager lets the single client serve concurrent getRemoteData
        // calls; its https scheme uses the default, verifying SSL factory because trustAll is
        // false.
        final ClientConnectionManager connManager =
                new ThreadSafeClientConnManager(params,
                        newSchemeRegistry(false));
        HTTP_CLIENT = new DefaultHttpClientEx(connManager, params);
        // Logs the URL and headers of every request the client sends, but only while logging is
        // on.
        HTTP_CLIENT.addRequestInterceptor(new LogInterceptor());
    }

    /**
     * Extends the default client only to record whether its lazily built default cookie store
     * exists yet, so initialize can copy cookies without calling getCookieStore and so forcing an
     * empty store into being.
     */
    private static final class DefaultHttpClientEx extends DefaultHttpClient {

        /**
         * Volatile because the store may be created on one request thread and checked by
         * initialize on another.
         */
        private volatile boolean mCookieStoreCreated = false;

        public DefaultHttpClientEx(final ClientConnectionManager conman,
                final HttpParams params) {

            super(conman, params);
        }

        @Override
        protected CookieStore createCookieStore() {

            final CookieStore cookieStore = super.createCookieStore();
            // getCookieStore calls this factory the first time a store is needed, so the flag
            // turns true exactly when the in-memory store appears.
            mCookieStoreCreated = cookieStore != null;
            return cookieStore;
        }

        boolean isCookieStoreCreated() {

            return mCookieStoreCreated;
        }
    }

    /**
     * Initializes the service.
     *
     * @param context
     * the context
     */
    public static void initialize(final Context context) {

        // A second call only logs a warning and returns, keeping the first SQLite store and its
        // dispatcher.
        if (sInitialized) {
            Log.w(TAG, "Service has already been initialized.");
            return;
        }

        final SQLiteCookieStore cookieStore =
                new SQLiteCookieStore(context);

        // Moves a dispatcher that was set before initialization onto the new store, so later
        // setCookieDispatcher calls go straight to the store.
        cookieStore.setCookieDispatcher(sCookieDispatcher);
        sCookieDispatcher = null;

        // Reads the old store only if the client already built one, so cookies added before
        // initialization are carried over to the SQLite store.
        final CookieStore oldCookieStore =
                HttpDataService.HTTP_CLIENT.isCookieStoreCreated() ? HttpDataService.HTTP_CLIENT
                        .getCookieStore() : null;
        if (oldCookieStore != null) {
            final List<Cookie> cookies = oldCookieStore.getCookies();
            cookieStore.addCookies(cookies);
        }

        // sInitialized is set only after the SQLite store is installed, so the casts in the cookie
        // methods never meet the in-memory store once the flag is true.
        HttpDataService.HTTP_CLIENT.setCookieStore(cookieStore);
        sInitialized = true;
    }

    /**
     * Gets the data with the specified <code>uri</code> from the disc cache
     * only.
     *
     * @param uri
     * the uri
     * @return the text data, <code>null</code> if not found or error
     * occurred
     * @see DiscCache
     */
    @Deprecated
    public static String getCacheData(final String uri) {

        // The task is forced to cache-only mode; getRemoteData recycles it, so it must not be used
        // after this call.
        final HttpDataTask task = HttpDataTask.obtain(uri);
        task.cacheMode = HttpDataTask.CacheMode.READ_CACHE_ONLY;

        try {
            // The two connection exceptions become a null result, while any other runtime
            // exception still propagates to the caller.
            return getRemoteData(task);
        }
        catch (final Exception e) {
            // Both exceptions are unchecked, so they reach here without being declared.
            if (e instanceof ConnectionException || e instanceof NotFoundException) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Adds a cookie.
     *
     * @param cookie
     * the cookie
     */
    public static void addCookie(final Cookie cookie) {

        // Before initialize this goes to the client's in-memory store, which getCookieStore
        // creates on first use; afterwards it goes to the SQLite store.
        final CookieStore cookieStore = HttpDataService.HTTP_CLIENT.getCookieStore();
        cookieStore.addCookie(cookie);
    }

    /**
     * Adds a cookie.
     *
     * @param domain
     * the domain
     * @param name
     * the name
     * @param value
     * the value
     */
    public static void addCookie(final String domain, final String name,
            final String value) {

        // The path "/" makes the cookie apply to every path on the given domain.
        final BasicClientCookie cookie =
                new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        HttpDataService.addCookie(cookie);
    }

    /**
     * Adds the input cookies.
     *
     * @param cookies
     * the input cookies
     */
    public static void addCookies(final Collection<Cookie> cookies) {

        final CookieStore cookieStore = HttpDataService.HTTP_CLIENT.getCookieStore();
        // After initialization the whole collection goes to the SQLite store in one call; before
        // it, each cookie is added to the in-memory store one by one.
        if (sInitialized) {
            ((SQLiteCookieStore) cookieStore).addCookies(cookies);
        }
        else {
            for (final Cookie cookie : cookies) {
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     * Gets data from remote resource.
     *
     * @param uri
     * the uri
     * @return the data text, <code>null</code> if there is no content
     * @see DiscCache
     */
    public static String getRemoteData(final String uri) {

        // The new task leaves its modes, generator, filter and callback null, so fill gives it the
        // current static defaults.
        return getRemoteData(HttpDataTask.obtain(uri));
    }

    /**
     * Gets data from remote resource.
     *
     * @param uri
     * the uri
     * @param save
     * if stores result into cache
     * @return the data text, <code>null</code> if there is no content
     * @see DiscCache
     */
    public static String getRemoteData(final String uri, final boolean save) {

        return getRemoteData(HttpDataTask.obtain(uri, save));
    }

    /**
     * Gets data from remote resource. The <strong>parameters</strong> are
     * encoded with UTF-8 when sent with HTTP POST.
     *
     * @param uri
     * the uri
     * @param parameters
     * the parameters
     * @return the data text, <code>null</code> if there is no content
     * @see DiscCache
     */
    public static String getRemoteData(final String uri,
            final List<NameValuePair> parameters) {

        return getRemoteData(HttpDataTask.obtain(uri, parameters));
    }

    /**
     * Gets data from remote resource. The <strong>parameters</strong> are
     * encoded with UTF-8 when sent with HTTP POST.
     *
     * @param uri
     * the uri
     * @param parameters
     * the parameters
     * @param cacheOnError
     * if reads the cache when the request fails
     * @return the data text, <code>null</code> if there is no content
     * @see DiscCache
     */
    @Deprecated
    /**
     * @deprecated Use {@link #getRemoteData(String, List, HttpDataTask.CacheMode)}
     *             instead.
     */
    public static String getRemoteData(final String uri,
            final List<NameValuePair> parameters, final boolean cacheOnError) {

        // The boolean picks between reading the cache on a failed request and reading only the
        // network.
        return getRemoteData(HttpDataTask.obtain(uri, parameters,
                cacheOnError ? HttpDataTask.CacheMode.READ_CACHE_ON_ERROR :
                        HttpDataTask.CacheMode.READ_NETWORK_ONLY));
    }

    /**
     * Gets data from remote resource. The <strong>parameters</strong> are
     * encoded with UTF-8 when sent with HTTP POST.
     *
     * @param uri
     * the uri
     * @param parameters
     * the parameters
     * @param mode
     * the {@linkplain HttpDataTask.CacheMode} to use
     * @return the data text, <code>null</code> if there is no content
     */
    public static String getRemoteData(final String uri,
            final List<NameValuePair> parameters, final HttpDataTask.CacheMode mode) {

        return getRemoteData(HttpDataTask.obtain(uri, parameters, mode));
    }

    /**
     * The most commonly used method to get remote data. All above
     * getRemoteData() method is implemented by using this method.
     * <p/>
     * Be sure not to reuse the <strong>task</strong> because this method will
     * automatically release the task, unless it is <code>null</code>.
     *
     * @param task
     * the task
     * @return the data text, <code>null</code> if there is no content
     */
    public static String getRemoteData(final HttpDataTask task) {

        // Recycling in finally returns the task even when execution throws, so the caller must
        // drop the task after this call. A null task makes executeAndProcess throw before anything
        // else happens.
        try {
            return executeAndProcess(task);
        }
        finally {
            if (task != null) {
                task.recycle();
            }
        }
    }

    /**
     * Gets the data task result. The task is released afterwards.
     *
     * @param task
     * the task
     * @return the result holding the data text and its result type
     */
    public static HttpDataResult getRemoteResult(final HttpDataTask task) {

        // resultType is read inside the try, before finally recycles the task. A null task throws
        // from executeAndProcess before task.resultType could be dereferenced.
        try {
            final String content = executeAndProcess(task);
            return new HttpDataResult(content, task.resultType);
        }
        finally {
            if (task != null) {
                task.recycle();
            }
        }
    }

    /**
     * Clears all cookies including temporary ones (without expire date).
     */
    @Deprecated
    public static void clearCookies() {

        HttpDataService.clearCookies(true);
    }

    /**
     * Clears all cookies.
     *
     * @param temp
     * if clears the temporary cookie (without expire date) also
     */
    public static void clearCookies(final boolean temp) {

        // Only the SQLite store can keep temporary cookies; before initialization the in-memory
        // store is always cleared completely, whatever temp is.
        final CookieStore cookieStore = HttpDataService.HTTP_CLIENT.getCookieStore();

        if (sInitialized) {
            ((SQLiteCookieStore) cookieStore).clear(temp);
        }
        else {
            cookieStore.clear();
        }
    }

    /**
     * Gets the domain-matched cookie list.
     *
     * @param domain
     * if <code>domain</code> is <code>null</code> or "" then
     * return all cookies
     * @return the domain-matched cookies
     */
    public static List<Cookie> getCookiesByDomain(final String domain) {

        final CookieStore cookieStore = HttpDataService.HTTP_CLIENT.getCookieStore();
        List<Cookie> domainMatchedCookies = null;

        // A null or blank domain returns the store's full list without filtering.
        if (domain == null || "".equals(domain.trim())) {
            domainMatchedCookies = cookieStore.getCookies();
        }
        else if (sInitialized) {
            // The SQLite lookup may give null, which is turned into an empty list so callers never
            // get null for a non-blank domain.
            domainMatchedCookies =
                    ((SQLiteCookieStore) cookieStore).getCookiesByDomain(domain.trim());
            if (domainMatchedCookies == null) {
                domainMatchedCookies = new ArrayList<Cookie>();
            }
        }
        else {
            // Before initialization the match is an exact, case-insensitive comparison with the
            // trimmed domain, so "example.com" does not match a cookie whose domain is
            // ".example.com".
            domainMatchedCookies = new ArrayList<Cookie>();
            for (final Cookie cookie : cookieStore.getCookies()) {
                if (domain.trim().equalsIgnoreCase(cookie.getDomain())) {
                    domainMatchedCookies.add(cookie);
                }
            }
        }
        return domainMatchedCookies;
    }

    @Deprecated
    /**
     * @deprecated Use {@link #getCookiesByDomain(String)}
     * */
    public static List<Cookie> getCookies(final String domain) {

        return getCookiesByDomain(domain);
    }

    /**
     * Gets the shared http client used by the service, which can be used to
     * execute other HTTP methods.
     *
     * @return the http client
     */
    public static HttpClient getHttpClient() {

        // Changes made through the returned client, such as to its params or cookies, apply to
        // every request of this service.
        return HttpDataService.HTTP_CLIENT;
    }

    /**
     * Sets a disc cache for the HTTP data service. The default value is
     * <code>null</code> which means disabling the cache mechanism.
     *
     * @param discCache
     * the disc cache
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     */
    public static void setDiscCache(final DiscCache discCache) {

        // process reads this field for each task, so a new cache applies to the next request, and
        // null turns caching off again.
        HttpDataService.sDiscCache = discCache;
    }

    /**
     * Sets a cookie dispatcher. The default value is <code>null</code>.
     *
     * @param dispatcher
     * the dispatcher
     * @see CookieDispatcher
     */
    public static void setCookieDispatcher(final CookieDispatcher dispatcher) {

        // After initialization the dispatcher is set directly on the SQLite store; before it, the
        // dispatcher is kept until initialize passes it on.
        if (sInitialized) {
            ((SQLiteCookieStore) HttpDataService.HTTP_CLIENT.getCookieStore())
                    .setCookieDispatcher(dispatcher);
        }
        else {
            HttpDataService.sCookieDispatcher = dispatcher;
        }
    }

    /**
     * Sets the default {@linkplain HttpDataTask.CacheMode}. The default value is
     * {@linkplain HttpDataTask.CacheMode#READ_NETWORK_ONLY}.
     *
     * @param mode
     * the mode
     */
    public static void setDefaultCacheMode(final HttpDataTask.CacheMode mode) {

        // A null default would leave task.cacheMode null after fill, and execute dereferences it
        // at once.
        if (mode == null) {
            throw new IllegalStateException("Cache mode cannot be null.");
        }
        HttpDataService.sCacheMode = mode;
    }

    /**
     * Sets the default {@linkplain HttpDataTask.RequestMode}. The default value is
     * {@linkplain HttpDataTask.RequestMode#AUTO}.
     *
     * @param mode
     * the mode
     */
    public static void setDefaultRequestMode(final HttpDataTask.RequestMode mode) {

        // A null default would leave task.requestMode null after fill, and process compares it
        // with AUTO, so a null would take the query-stripping POST branch.
        if (mode == null) {
            throw new IllegalStateException("Request mode cannot be null.");
        }
        HttpDataService.sRequestMode = mode;
    }

    /**
     * Sets the default {@linkplain HttpDataTask.KeyGenerator}. The default value is
     * {@linkplain HttpDataTask.DefaultKeyGenerator}.
     *
     * @param keyGenerator
     * the generator
     */
    public static void setDefaultKeyGenerator(final HttpDataTask.KeyGenerator keyGenerator) {

        // A null default would leave task.keyGenerator null, and process calls generate on it
        // whenever a disc cache is set.
        if (keyGenerator == null) {
            throw new IllegalStateException("Key generator cannot be null.");
        }
        HttpDataService.sGenerator = keyGenerator;
    }

    /**
     * Sets the default http code filter. The default value is
     * {@linkplain HttpDataStatusFilter.DefaultHttpDataStatusFilter}.
     *
     * @param statusFilter
     * the filter
     */
    public static void setDefaultStatusFilter(
            final HttpDataStatusFilter statusFilter) {

        HttpDataService.sStatusFilter = statusFilter;
    }

    /**
     * Sets the default execution callback. The default value is
     * <code>null</code>.
     *
     * @param callback
     * the callback
     */
    public static void setDefaultExecutionCallback(
            final HttpDataExecutionCallback callback) {

        HttpDataService.sExecutionCallback = callback;
    }

    /**
     * Sets customized HTTP headers for every HTTP request. The default value is
     * <code>null</code> means that do not append any headers. The default
     * <strong>User-Agent</strong> and <strong>Accept-Encoding</strong> headers
     * are added to a request which does not contain them.
     * <p>
     * If it is desirable to change the default headers, use the following code:
     * </p>
     *
     * <pre class="prettyprint">
     * Map&lt;String, String&gt; headers = new HashMap&lt;String, String&gt;(1);
     * headers.put(HEADER_USER_AGENT, "Your User Agent String");
     * HttpDataService.setHttpHeaders(headers);
     * </pre>
     *
     * @param headers
     * the headers map
     */
    public static void setHttpHeaders(final Map<String, String> headers) {

        // A null or empty map clears the headers, so tasks without their own headers get only the
        // User-Agent and Accept-Encoding defaults added by request.
        if (headers == null || headers.isEmpty()) {
            sRequestHeaders = null;
            return;
        }

        // The array follows the map's iteration order; since the keys come from a map, no header
        // name appears twice.
        final Header[] requestHeaders = new Header[headers.size()];
        int i = 0;
        for (final Map.Entry<String, String> entry : headers.entrySet()) {
            final String name = entry.getKey();
            final String value = entry.getValue();
            requestHeaders[i++] = new BasicHeader(name, value);
        }

        sRequestHeaders = requestHeaders;
    }

    /**
     * Gets the HTTP headers which are used in this service.
     *
     * @return the headers, <code>null</code> if not set yet
     */
    public static Header[] getHttpHeaders() {

        return sRequestHeaders;
    }

    /**
     * Sets the timeout for Internet connection, however, the real timeout
     * precision is affected by many factors including system, compile option
     * and network condition.
     *
     * @param connectionTimeout
     * the connection timeout
     * @param socketTimeout
     * the time to wait for data
     */
    public static void setTimeout(final int connectionTimeout,
            final int socketTimeout) {

        // Changes the shared client's params, so the new timeouts apply to every later request of
        // the service.
        setTimeout(HTTP_CLIENT.getParams(), connectionTimeout, socketTimeout);
    }

    /**
     * Sets the timeout for Internet connection, however, the real timeout
     * precision is affected by many factors including system, compile option
     * and network condition.
     *
     * @param params
     * the http params
     * @param connectionTimeout
     * the connection timeout
     * @param socketTimeout
     * the time to wait for data
     */
    public static void setTimeout(final HttpParams params,
            final int connectionTimeout, final int socketTimeout) {

        // The socket timeout bounds the wait for data on an open connection; the connection
        // timeout bounds establishing it.
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
    }

    /**
     * Sets the proxy with the specified <code>hostname</code> and
     * <code>port</code>.
     *
     * @param hostname
     * the hostname (IP or DNS name)
     * @param port
     * the port number
     */
    public static void setProxy(final String hostname, final int port) {

        setProxy(new HttpHost(hostname, port));
    }

    /**
     * Sets the proxy with the specified <code>host</code>.
     *
     * @param host
     * the host
     */
    public static void setProxy(final HttpHost host) {

        setProxy(HTTP_CLIENT.getParams(), host);
    }

    /**
     * Sets the proxy with the specified <code>host</code>.
     *
     * @param params
     * the http params
     * @param host
     * the host
     */
    public static void setProxy(final HttpParams params, final HttpHost host) {

        // Null params are ignored; the host is stored as the default proxy route for clients using
        // these params.
        if (params != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
        }
    }

    /**
     * Sets the cookie policy to the http client. The default policy is
     * compatibility. To change it, use the following code:
     *
     * <pre class="prettyprint">
     * HttpDataService.setCookiePolicy(CookiePolicy.BEST_MATCH);
     * </pre>
     *
     * @param policy
     * the policy
     */
    public static void setCookiePolicy(final String policy) {

        setCookiePolicy(HTTP_CLIENT.getParams(), policy);
    }

    /**
     * Sets the cookie policy to the given http params.
     *
     * <pre class="prettyprint">
     * HttpDataService.setCookiePolicy(params, CookiePolicy.BEST_MATCH);
     * </pre>
     *
     * @param params
     * the http params
     * @param policy
     * the policy
     */
    public static void setCookiePolicy(final HttpParams params,
            final String policy) {

        // The policy name is stored in the params and used by clients that read them, such as the
        // shared client when called through setCookiePolicy(String).
        HttpClientParams.setCookiePolicy(params, policy);
    }

    /**
     * Sets the default hostname verifier of {@link HttpsURLConnection}, which
     * is the platform's default unless replaced here. Signed certifications
     * should be used in encrypted url and so should be properly verified.
     *
     * @param hostnameVerifier
     * the new hostname verifier
     */
    public static void setDefaultHostnameVerifier(
            final HostnameVerifier hostnameVerifier) {

        // Changes the verifier used by HttpsURLConnection; the shared client's https traffic uses
        // the SSL socket factory from newSchemeRegistry.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    /**
     * Creates the default SchemeRegistry which supports <code>http</code> and
     * <code>https</code> schemes.
     *
     * @param trustAll
     * if the https scheme accepts any certificate and host
     * @return the scheme registry
     */
    public static SchemeRegistry newSchemeRegistry(final boolean trustAll) {

        // Registers plain sockets for http on port 80 and the factory from newSSLSocketFactory for
        // https on port 443; the static initializer calls this with false.
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                newSSLSocketFactory(trustAll), 443));
        return schemeRegistry;
    }

    /**
     * Creates an SSLSocketFactory, which accepts any certificate and host when
     * <code>trustAll</code> is true, otherwise the default one.
     *
     * @param trustAll
     * if accepts any certificate and host
     * @return thew SSL factory
     */
    public static SSLSocketFactory newSSLSocketFactory(
            final boolean trustAll) {

        SSLSocketFactory sslSocketFactory = null;
        // Without trustAll the library's default factory is returned unchanged.
        if (!trustAll) {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        }
        else {
            try {
                // An empty key store loaded from a null stream satisfies the parent constructor;
                // SSLSocketFactoryEx then uses its own trust manager in place of it.
                final KeyStore trustStore =
                        KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                sslSocketFactory = new SSLSocketFactoryEx(trustStore);
            }
            catch (final Exception e) {
                // If building the custom factory fails, the default factory is used, and the
                // allow-all hostname verifier below is set on whichever factory was chosen.
                android.util.Log.e(TAG, "Failed to create trust all factory.", e);
                sslSocketFactory = SSLSocketFactory.getSocketFactory();
            }
            sslSocketFactory
                    .setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        }
        return sslSocketFactory;
    }

    /**
     * Creates a new unlimited disc cache.
     *
     * @param context
     * the context
     * @return the disc cache
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     * @see HttpDataService#DEFAULT_CACHE_DIRECTORY
     */
    public static DiscCache newDiscCache(final Context context) {

        // A limit of -1 selects the unlimited cache in the three-argument overload.
        return newDiscCache(context, null, -1);
    }

    /**
     * Creates a new unlimited disc cache with specified cache directory.
     *
     * @param context
     * the context
     * @param cacheDirectory
     * the cache directory
     * @return the disc cache
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     * @see HttpDataService#DEFAULT_CACHE_DIRECTORY
     */
    public static DiscCache newDiscCache(final Context context,
            final String cacheDirectory) {

        return newDiscCache(context, cacheDirectory, -1);
    }

    /**
     * Creates a new file count limited disc cache.
     *
     * @param context
     * the context
     * @param fileCountLimit
     * the max count of cache files
     * @return the disc cache
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     * @see HttpDataService#DEFAULT_CACHE_DIRECTORY
     */
    public static DiscCache newDiscCache(final Context context,
            final int fileCountLimit) {

        return newDiscCache(context, null, fileCountLimit);
    }

    /**
     * Creates a new file count limited disc cache with the specified cache
     * directory.
     *
     * @param context
     * the context
     * @param cacheDirectory
     * the cache directory
     * @param fileCountLimit
     * the max count of cache files
     * @return the disc cache
     * @see StorageUtil#getIndividualCacheDirectory(Context, String)
     * @see HttpDataService#DEFAULT_CACHE_DIRECTORY
     */
    public static DiscCache newDiscCache(final Context context,
            String cacheDirectory, final int fileCountLimit) {

        // A null directory name falls back to DEFAULT_CACHE_DIRECTORY.
        if (cacheDirectory == null) {
            cacheDirectory = DEFAULT_CACHE_DIRECTORY;
        }

        final File individualDirectory =
                StorageUtil.getIndividualCacheDirectory(context, cacheDirectory);

        // Any positive limit selects the count-limited cache, for example 100 keeps at most 100
        // files; zero or a negative value gives the unlimited cache.
        return fileCountLimit > 0 ? new FileCountLimitedDiscCache(
                individualDirectory, fileCountLimit)
                : new UnlimitedDiscCache(individualDirectory);
    }

    /**
     * Determines whether the given header contains <strong>gzip</strong> value.
     *
     * @param header
     * the header
     * @return true if contains, otherwise false
     */
    public static boolean usingGzip(final Header header) {

        // Header elements are the comma-separated values of the header, so "deflate, gzip" yields
        // an element named gzip and returns true; a null header or a null element array returns
        // false.
        boolean using = false;
        if (header == null) {
            return using;
        }

        final HeaderElement[] elements = header.getElements();
        if (elements == null) {
            return using;
        }

        HeaderElement element = null;
        for (int i = 0; i < elements.length; i++) {
            element = elements[i];
            // The name comparison ignores case, so "GZIP" also counts.
            if (element != null && ENCODING_GZIP.equalsIgnoreCase(element.getName())) {
                using = true;
                break;
            }
        }

        return using;
    }

    /**
     * Get the charset within the entity.
     *
     * @param entity
     * the entity
     * @return the charset or <code>null</code> if not found
     */
    public static String getContentCharSet(final HttpEntity entity) {

        // The charset comes from the charset parameter of the Content-Type header; a missing
        // parameter or a parse failure both give null.
        String charset = null;
        try {
            charset = EntityUtils.getContentCharSet(entity);
        }
        catch (final ParseException e) {
            // An unparsable content type has no charset.
        }
        return charset;
    }

    /**
     * Extracts the charset and text content of the input.
     *
     * @param input
     * the input
     * @return the result array with following rules: length = 2; [0]:
     * text content, [1]: charset name
     */
    @Deprecated
    public static String[] extractCharset(final String input) {

        // For "[UTF-16]abc" the result is {"abc", "UTF-16"}; "[]abc" gives {"abc", "UTF-8"};
        // "[abc" has no closing bracket and is returned whole with "UTF-8"; a null input gives
        // {null, "UTF-8"}.
        String text = null;
        String charset = "UTF-8";
        if (input != null) {
            // The input string can ends with "\n"
            final String tmp = input.trim();
            if (tmp.length() < 2 || tmp.charAt(0) != '[') {
                text = tmp;
            }
            else {
                final int separator = tmp.indexOf(']', 1);
                if (separator != -1) {
                    text = tmp.substring(separator + 1);
                    if (separator > 1) {
                        charset = tmp.substring(1, separator);
                    }
                }
                else {
                    text = tmp;
                }
            }
        }
        return new String[] { text, charset };
    }

    /**
     * Checks whether the text content has BOM flag.
     *
     * @param text
     * the text content
     * @return true if has BOM flag, otherwise false
     */
    @Deprecated
    public static boolean hasBOM(final String text) {

        // The three chars are compared with the UTF-8 byte-order mark bytes as they look when each
        // byte has been decoded to one char; shorter or null text returns false.
        return text != null && text.length() >= 3 && text.charAt(0) == 0x00EF &&
                text.charAt(1) == 0x00BB && text.charAt(2) == 0x00BF;
    }

    /**
     * Wraps execute with defaults, logging and callbacks. The callbacks run in order: started
     * before any I/O, then either the not-found or connection error callback followed by a
     * rethrow, or the dirty-cache callback and then the completed callback with the content.
     */
    private static String executeAndProcess(final HttpDataTask task) {

        // rethrow never returns; it lets the two caught exceptions leave a method that declares
        // neither, and the throw keyword in front of it only tells the compiler that the method
        // ends there.
        try {
            String content = null;
            // A null task stops here, before fill, so no callback runs; the public callers skip
            // recycling because the task is null.
            if (task == null) {
                throw new ConnectionException("Task has not been specificed.");
            }

            // fill must run first, because the logging and execute below read the task's request
            // mode, cache mode and callback.
            HttpDataService.fill(task);

            // With parameters the log shows them; otherwise it shows only whether the request mode
            // is POST.
            if (task.parameters != null) {
                Log.url(task.uri, task.parameters);
            }
            else {
                Log.url(task.uri, task.requestMode == HttpDataTask.RequestMode.POST);
            }

            if (task.callback != null) {
                task.callback.onExecutionStarted(task);
            }

            try {
                content = HttpDataService.execute(task);
            }
            catch (final NotFoundException e) {
                if (task.callback != null) {
                    task.callback.onNotFoundError(task);
                }
                throw e;
            }
            catch (final ConnectionException e) {
                if (task.callback != null) {
                    task.callback.onConnectionError(task);
                }
                throw e;
            }

            // Reached only after execute succeeded; the dirty flag belongs to the result type that
            // execute stored in the task.
            if (task.resultType.dirty && task.callback != null) {
                task.callback.onReadingDirtyCache(task);
            }

            Log.content(task.uri, task.resultType.name, content);

            if (task.callback != null) {
                task.callback.onExecutionCompleted(task, content);
            }

            return content;
        }
        catch (final ConnectionException | NotFoundException e) {
            // The public callers pass these on without declaring them.
            throw rethrow(e);
        }
    }

    /**
     * Resolves the URI and cache file, may answer from the cache, otherwise requests the network.
     * It then handles 304 and filtered status codes, stores the body when allowed and returns the
     * decoded text, and it records in task.resultType where the text came from.
     */
    private static String execute(final HttpDataTask task)
            throws ConnectionException, NotFoundException {

        HttpResponse response = null;

        // Throws for an empty or malformed URI and, when a disc cache is set, sets task.key and
        // task.file.
        HttpDataService.process(task);

        // The cache file is touched only under its key's lock. A cache-only mode returns its text
        // directly; a network mode only loads the stored header so request can send
        // If-Modified-Since and If-None-Match.
        if (task.cacheMode.readCache && task.file != null && task.file.exists()) {
            HttpDataService.processLock(task);
            task.lock.lock();
            try {
                if (!task.cacheMode.readNetwork) {
                    task.resultType = HttpDataTask.ResultType.CACHE;
                    return HttpDataService.readCache(task);
                }
                else {
                    HttpDataService.processHeader(task);
                }
            }
            finally {
                task.lock.unlock();
            }
        }

        // Reached in a cache-only mode when there is no cache, no file, or no existing file, so
        // the request is not sent.
        if (!task.cacheMode.readNetwork) {
            throw new ConnectionException("Failed to read cache file.");
        }

        try {
            // A network failure goes to readCacheOnError, which rethrows it or, when the mode
            // allows, returns the cached text; the code -1 is not used because the exception is
            // non-null.
            response = HttpDataService.request(task);
        }
        catch (final ConnectionException e) {
            return HttpDataService.readCacheOnError(task, e, -1);
        }

        final StatusLine statusLine = response.getStatusLine();
        if (statusLine != null) {
            final int code = statusLine.getStatusCode();

            // Is not modified?
            if (code == 304) {
                // The 304 body is discarded so the pooled connection is released before the cached
                // copy is read.
                HttpDataService.releaseConnection(response.getEntity());

                // A 304 is only sent because request added conditional headers from a cached
                // header, but the file may have been removed since then.
                if (task.file == null || !task.file.exists()) {
                    throw new ConnectionException("Cannot find the cache file.");
                }

                task.resultType = HttpDataTask.ResultType.CACHE_304;
                return HttpDataService.readCacheLocked(task);
            }

            // status filtered -> 404 etc
            if (!task.statusFilter.accept(code)) {
                // A status the filter rejects is not read. For example, 404 without a usable cache
                // becomes NotFoundException and 500 becomes ConnectionException("HTTP 500
                // error.").
                HttpDataService.releaseConnection(response.getEntity());
                return HttpDataService.readCacheOnError(task, null, code);
            }
        }

        // To store?
        Header header = null;
        // save starts true only when the mode stores results and a cache file was resolved; the
        // steps below can only turn it off.
        HttpEntity entity = null;
        boolean save = task.cacheMode.storeCache && task.file != null;

        if (save) {
            final File directory = task.file.getParentFile();
            // mkdirs may fail because another thread created the directory first, so exists() is
            // checked again. Only when neither holds is saving dropped, and the response is then
            // returned without being cached.
            if (!directory.exists()) {
                if (directory.mkdirs() || directory.exists()) {
                    StorageUtil.makeNomediaDirectory(directory);
                }
                else {
                    save = false;
                }
            }
        }

        // Server tell no cache?
        if (save && (header = response.getLastHeader(HEADER_CACHE_CONTROL)) != null) {
            // Only a value that is exactly "no-cache" after trimming, ignoring case, stops saving;
            // a combined value such as "no-cache, no-store" does not match.
            String value = header.getValue();

            if (value != null && CACHE_CONTROL_NO_CACHE.equalsIgnoreCase(value.trim())) {
                save = false;
            }
        }

        // With no entity a header-only cache file is written under the lock, a failure to write it
        // is ignored, and null is returned as the network result.
        entity = response.getEntity();
        if (entity == null) {
            if (save) {

                task.header = HttpDataService.generateHeader(response);
                task.header.contentLength = 16L;

                HttpDataService.processLock(task);
                task.lock.lock();

                try {
                    HttpDataService.storeCache(task, null);
                }
                catch (final ConnectionException e) {
                    // Failing to cache an empty response is ignored.
                }
                finally {
                    task.lock.unlock();
                }
            }
            task.resultType = HttpDataTask.ResultType.NETWORK;
            return null;
        }

        // For gzip the entity is wrapped so reads are decompressed; the wrapper reports a length
        // of -1, so the length taken below is -1 for every gzip response.
        final Header encoding = entity.getContentEncoding();
        final boolean gzip = HttpDataService.usingGzip(encoding);
        String charset = null;

        if (gzip) {
            entity = new GzipDecompressingEntity(entity);
            charset = HttpDataService.getContentCharSet(entity);
        }
        else {
            charset = HttpDataService.getContentCharSet(entity);
            // For a response that is not gzip and has no charset in its Content-Type, the
            // Content-Encoding value is used as the charset name.
            if (charset == null && encoding != null) {
                charset = encoding.getValue();
            }
        }

        // The task's charset is the last fallback; if that is also null, decode uses ISO-8859-1.
        if (charset == null) {
            charset = task.charset;
        }

        final long contentLength = entity.getContentLength();
        long length = contentLength;

        // decode casts the length to int to size its buffer, so larger bodies are rejected here,
        // after the connection has been released.
        if (contentLength > Integer.MAX_VALUE) {
            HttpDataService.releaseConnection(entity);
            throw new ConnectionException("Content is too large.");
        }

        if (save) {
            // The stored header keeps Last-Modified, ETag, the length and the charset chosen
            // above, so later reads decode the file with the same charset.
            task.header = HttpDataService.generateHeader(response);
            task.header.contentLength = length;
            task.header.charset = charset;

            HttpDataService.processLock(task);
            task.lock.lock();

            try {
                // The body is written to the file and then read back from it under the same lock;
                // task.header is already set, so readCache skips the header instead of parsing it.
                HttpDataService.storeCache(task, entity);
                task.resultType = HttpDataTask.ResultType.NETWORK;
                return HttpDataService.readCache(task);
            }
            finally {
                task.lock.unlock();
            }
        }

        InputStream input = null;
        try {
            // Without saving the body is decoded straight from the network stream. getContent
            // throws IllegalStateException when a non-repeatable entity was already consumed, and
            // both failures surface as ConnectionException.
            task.resultType = HttpDataTask.ResultType.NETWORK;
            input = entity.getContent();
            return HttpDataService.decode(input, charset, length);
        }
        catch (final IllegalStateException e) {
            throw new ConnectionException(e);
        }
        catch (final IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Each field the caller left null takes the current static default, so values set on the task
     * always win.
     */
    private static void fill(final HttpDataTask task) {

        if (task.cacheMode == null) {
            task.cacheMode = HttpDataService.sCacheMode;
        }
        if (task.requestMode == null) {
            task.requestMode = HttpDataService.sRequestMode;
        }
        if (task.keyGenerator == null) {
            task.keyGenerator = HttpDataService.sGenerator;
        }
        if (task.statusFilter == null) {
            task.statusFilter = HttpDataService.sStatusFilter;
        }
        if (task.callback == null) {
            task.callback = HttpDataService.sExecutionCallback;
        }
    }

    private static void process(final HttpDataTask task)
            throws ConnectionException {

        // An empty or null URI fails before URI.create.
        if (TextUtils.isEmpty(task.uri)) {
            throw new ConnectionException("URI has not been specificed.");
        }

        try {
            // The string is not escaped, so characters that URI syntax forbids, such as a space,
            // make URI.create throw and the task fail as an illegal URI.
            task.rawUri = URI.create(task.uri);
        }
        catch (final IllegalArgumentException e) {
            throw new ConnectionException("Illegal uri.", e);
        }

        // Headers set on the task take precedence over the service-wide headers.
        if (task.requestHeaders == null) {
            task.requestHeaders = sRequestHeaders;
        }
        // Clear up the uri and process the parameters when
        // uses the parameters.
        if (task.requestMode == HttpDataTask.RequestMode.AUTO) {
            // AUTO keeps the URI as given and sends GET when the task has no parameters and POST
            // when it has any. Every other mode strips the query and merges it into a parameter
            // list that is never null, so request always sends POST.
            task.requestUri = task.rawUri;
            task.requestParameters = task.parameters;
        }
        else {
            task.requestUri = removeQuery(task.rawUri);
            task.requestParameters = processParameters(task);
        }

        // Cache checking
        task.cache = sDiscCache;
        // The generator builds the key from the task, and the cache maps it to a File that may not
        // exist yet.
        if (task.cache != null) {
            task.key = task.keyGenerator.generate(task);
            task.file = task.cache.get(task.key);
        }
    }

    private static void processLock(final HttpDataTask task) {

        // The lock is attached to the task once and reused, so execute can take it more than once
        // for the same task, as at the header read and then the 304 read.
        ReentrantLock lock = task.lock;
        if (lock == null) {
            // Tasks with the same key must share one lock.
            synchronized (LOCKS_ROSTER) {
                // Tasks for the same key get the same lock from the roster, so only one thread at
                // a time reads or rewrites that cache file.
                lock = LOCKS_ROSTER.get(task.key);
                if (lock == null) {
                    lock = new ReentrantLock();
                    LOCKS_ROSTER.put(task.key, lock);
                }
            }
            task.lock = lock;
        }
    }

    private static void processHeader(final HttpDataTask task) {

        // The file was checked just before, under the lock, but is checked again before opening.
        if (!task.file.exists()) {
            return;
        }

        BufferedInputStream input = null;
        boolean success = true;
        try {
            input = new BufferedInputStream(new FileInputStream(task.file));
            // The header is read from the start of the file. On an I/O error task.header keeps its
            // earlier value, null for a fresh task, and request then sends no conditional headers.
            task.header = HttpDataHeader.read(input);
        }
        catch (final IOException e) {
            success = false;
        }
        finally {
            FileUtil.closeQuietly(input);
            if (!success) {
                return;
            }
        }
    }

    private static HttpResponse request(final HttpDataTask task)
            throws ConnectionException {

        final HttpUriRequest request;
        // Null parameters mean GET; any list, even an empty one, means POST, and only a non-empty
        // list gets a form body.
        if (task.requestParameters == null) {
            request = new HttpGet(task.requestUri);
        }
        else {
            final HttpPost post = new HttpPost(task.requestUri);
            request = post;
            if (!task.requestParameters.isEmpty()) {
                UrlEncodedFormEntity entity;
                try {
                    entity = new UrlEncodedFormEntity(task.requestParameters,
                            POST_ENTITY_ENCODING);
                }
                catch (final UnsupportedEncodingException e) {
                    throw new ConnectionException(e);
                }
                post.setEntity(entity);
            }
        }

        final Header[] headers = task.requestHeaders;
        if (headers != null) {
            // setHeaders replaces all headers, so the defaults below are added only for names the
            // task's headers do not already set.
            request.setHeaders(headers);
        }
        if (!request.containsHeader(HEADER_USER_AGENT)) {
            request.addHeader(HEADER_USER_AGENT, DEFAULT_USER_AGENT);
        }
        if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
            request.addHeader(HEADER_ACCEPT_ENCODING, DEFAULT_ACCEPT_ENCODING);
        }

        // A header loaded from the cache file turns the request into a conditional one, and
        // execute handles the 304 that the server may answer with.
        if (task.header != null) {
            String lastModified = task.header.lastModified;
            if (lastModified != null) {
                request.setHeader(HEADER_IF_MODIFIED_SINCE, lastModified);
            }

            String eTag = task.header.eTag;
            if (eTag != null) {
                request.setHeader(HEADER_IF_NONE_MATCH, eTag);
            }
        }

        try {
            // Only I/O failures are converted here; HTTP error statuses come back as normal
            // responses and are checked in execute.
            return HTTP_CLIENT.execute(request);
        }
        catch (final IOException e) {
            throw new ConnectionException("Failed to execute request.", e);
        }
    }

    /**
     * Returns the cached text when the mode allows reading the cache on error and the file exists.
     * Otherwise it throws the given exception, NotFoundException for 404, or a ConnectionException
     * naming the code, such as "HTTP 503 error.".
     */
    private static String readCacheOnError(final HttpDataTask task,
            final ConnectionException e, final int code)
            throws ConnectionException, NotFoundException {

        boolean throwable = true;

        if (!task.cacheMode.readCacheOnError || task.file == null ||
                !task.file.exists()) {

            throwable = true;
        }
        else {
            throwable = false;
        }

        if (throwable) {
            if (e != null) {
                throw e;
            }
            else if (code == 404) {
                throw new NotFoundException("HTTP 404 error.");
            }
            else {
                throw new ConnectionException("HTTP " + code + " error.");
            }
        }

        // The result is marked as cache read after a failed request.
        task.resultType = HttpDataTask.ResultType.CACHE_ERROR;
        return HttpDataService.readCacheLocked(task);
    }

    private static String readCacheLocked(final HttpDataTask task)
            throws ConnectionException {

        // Takes the key's lock so the read cannot overlap a rewrite of the same file by another
        // task.
        HttpDataService.processLock(task);
        task.lock.lock();
        try {
            return HttpDataService.readCache(task);
        }
        finally {
            task.lock.unlock();
        }
    }

    private static String readCache(final HttpDataTask task)
            throws ConnectionException {

        // All callers hold the key's lock; the existence check still guards against a file removed
        // outside the service.
        if (!task.file.exists()) {
            throw new ConnectionException("Cannot found cache file.");
        }

        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(task.file));

            // The file holds the header followed by the body. A header already loaded on the task
            // is skipped, otherwise it is parsed and kept on the task.
            if (task.header == null) {
                task.header = HttpDataHeader.read(input);
            }
            else {
                HttpDataHeader.skipHeader(input);
            }

            // The stored charset wins over the task's; the stored length only sizes the decode
            // buffer.
            final String contentCharSet =
                    task.header.charset != null ? task.header.charset : task.charset;
            return HttpDataService.decode(input, contentCharSet,
                    task.header.contentLength);
        }
        catch (final IOException e) {
            throw new ConnectionException(e);
        }
        catch (final SecurityException e) {
            throw new ConnectionException(e);
        }
        finally {
            FileUtil.closeQuietly(input);
        }
    }

    /**
     * Rewrites the cache file as header plus body and registers it under its key. The caller must
     * hold the key's lock and must have set task.header, which is written first.
     */
    private static void storeCache(final HttpDataTask task,
            final HttpEntity entity) throws ConnectionException {

        InputStream input = null;
        BufferedOutputStream output = null;
        // The old file is removed first, so a failure below never leaves an old body behind a new
        // header.
        HttpDataService.deleteFileQuietly(task.file);
        boolean success = false;

        if (entity != null) {
            try {
                // The content stream is taken before the file is opened, so an unreadable entity
                // fails without creating a file.
                input = entity.getContent();
            }
            catch (final IllegalStateException e) {
                throw new ConnectionException(e);
            }
            catch (final IOException e) {
                throw new ConnectionException(e);
            }
        }

        try {
            output = new BufferedOutputStream(new FileOutputStream(task.file));
            task.header.write(output);

            if (input != null) {
                FileUtil.copyStream(input, output);
            }
            success = true;
        }
        catch (final IOException e) {
            throw new ConnectionException(e);
        }
        finally {
            // The output is closed before any delete, and a partial file is removed when writing
            // failed, so readers never see a truncated entry.
            FileUtil.closeQuietly(output);
            if (!success) {
                HttpDataService.deleteFileQuietly(task.file);
            }
            FileUtil.closeQuietly(input);
        }

        // Only reached after a complete write, because every failure above throws, so the cache
        // registers only finished files.
        task.cache.put(task.key, task.file);
    }

    private static String decode(final InputStream input,
            final String charset, final long length) throws IOException {

        // A null stream gives null, and so does an empty body below, so callers cannot tell an
        // empty body from a missing one.
        if (input == null) {
            return null;
        }

        String source = null;
        UnicodeReader reader = null;
        // A known length sizes the buffer exactly, for example 10000 chars for a length of 10000;
        // gzip bodies and unknown lengths report -1 and start at 4096, and the buffer grows as
        // needed.
        final int buffer = length > 0 ? (int) length : 4096;
        // Without any charset the bytes are decoded as ISO-8859-1, which maps each byte to one
        // char.
        final String realCharset = charset == null ? "ISO-8859-1" : charset;

        try {
            reader = new UnicodeReader(input, realCharset);

            final CharArrayBuffer baos = new CharArrayBuffer(buffer);
            final char[] tmp = new char[1024];
            int count = 0;

            // Reads up to 1024 chars at a time until the reader reports the end of the stream.
            while ((count = reader.read(tmp)) != -1) {
                baos.append(tmp, 0, count);
            }

            if (baos.length() > 0) {
                source = baos.toString();
            }
        }
        finally {
            FileUtil.closeQuietly(reader);
        }
        return source;
    }

    private static void releaseConnection(final HttpEntity entity) {

        // Closing the content stream of a pooled response lets the connection manager free or
        // reuse the connection; a consumed or failing entity has nothing left to close.
        if (entity != null) {
            try {
                FileUtil.closeQuietly(entity.getContent());
            }
            catch (final IllegalStateException e) {
                // The content has already been consumed.
            }
            catch (final IOException e) {
                // Nothing left to release.
            }
        }
    }

    private static void deleteFileQuietly(final File file) {

        try {
            if (file.exists()) {
                // The result of delete is ignored, and storeCache then opens the file for writing
                // anyway.
                file.delete();
            }
        }
        catch (final SecurityException e) {
            // Do nothing.
        }
    }

    private static HttpDataHeader generateHeader(final HttpResponse response) {

        // Copies only the validators needed for later conditional requests; the caller fills in
        // length and charset.
        final HttpDataHeader header = new HttpDataHeader();
        Header tmp = response.getLastHeader(HEADER_LAST_MODIFIED);

        if (tmp != null) {
            header.lastModified = tmp.getValue();
        }
        // getLastHeader takes the last occurrence when a header is repeated, and header names
        // match regardless of case.
        if ((tmp = response.getLastHeader(HEADER_ETAG)) != null) {
            header.eTag = tmp.getValue();
        }
        return header;
    }

    private static List<NameValuePair> processParameters(
            final HttpDataTask task) {

        // The task's parameters come first and the query's after them, in query order.
        List<NameValuePair> parameters = HttpDataService.EMPTY_PARAMETERS;

        // Starts with the task's own parameters if any.
        if (task.parameters != null) {
            parameters = new ArrayList<NameValuePair>();
            parameters.addAll(task.parameters);
        }

        final String arguments = task.rawUri.getRawQuery();
        if (!TextUtils.isEmpty(arguments)) {
            // For the query "x=1&y=%20z&flag&=v&k=a=b": "x=1" gives x="1", "y=%20z" gives y=" z",
            // "flag" gives flag with a null value, "=v" yields the single token v and becomes name
            // "v" with a null value, and "k=a=b" has three tokens and is skipped.
            final StringTokenizer tokenizer = new StringTokenizer(arguments, "&");
            while (tokenizer.hasMoreTokens()) {
                final StringTokenizer pairTokenizer =
                        new StringTokenizer(tokenizer.nextToken(), "=");
                final int tokens = pairTokenizer.countTokens();
                if (tokens <= 0 || tokens > 2) {
                    continue;
                }
                final String key = pairTokenizer.nextToken();
                // StringTokenizer never returns an empty token, so the pair is skipped only
                // through the token count.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Names are URL-decoded, so %20 and + both become spaces.
                final String name = URLDecoder.decode(key);
                String value = null;
                if (tokens == 2) {
                    value = pairTokenizer.nextToken();
                    if (!TextUtils.isEmpty(name)) {
                        value = URLDecoder.decode(value);
                    }
                }

                if (parameters == HttpDataService.EMPTY_PARAMETERS) {
                    parameters = new ArrayList<NameValuePair>();
                }
                parameters.add(new BasicNameValuePair(name, value));
            }
        }

        return parameters;
    }

    private static URI removeQuery(final URI uri) {

        // Rebuilds the URI from its raw parts, leaving out the query.
        final StringBuilder sb = new StringBuilder(32);
        final String scheme = uri.getScheme();
        if (scheme != null) {
            sb.append(scheme);
            sb.append(':');
        }
        if (uri.isOpaque()) {
            // An opaque URI such as a mailto link has no separate query component, so its
            // scheme-specific part, including anything after "?", is kept whole.
            sb.append(uri.getRawSchemeSpecificPart());
        }
        else {
            final String authority = uri.getRawAuthority();
            if (authority != null) {
                sb.append("//");
                sb.append(authority);
            }
            final String path = uri.getRawPath();
            if (path != null) {
                sb.append(path);
            }
        }
        final String fragment = uri.getRawFragment();
        if (fragment != null) {
            sb.append('#');
            sb.append(fragment);
        }
        return URI.create(sb.toString());
    }

    /**
     * Throws the given exception, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown)
            throws T {

        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged; callers write "throw rethrow(e)" so the compiler sees the method end.
        throw (T) thrown;
    }

    /**
     * The wrapper which decompresses the gzip input stream.
     */
    public static class GzipDecompressingEntity extends HttpEntityWrapper {

        /**
         * Creates a GzipDecompressingEntity.
         *
         * @param entity
         * the plain entity
         */
        public GzipDecompressingEntity(final HttpEntity entity) {

            // The wrapped entity keeps its headers; only the content stream and the reported
            // length change.
            super(entity);
        }

        @Override
        public InputStream getContent() {

            try {
                // Each call wraps a fresh decompressing stream around the wrapped entity's
                // content, so it is read only once in practice; an I/O error there is thrown
                // without being declared.
                return new GZIPInputStreamEx(wrappedEntity.getContent());
            }
            catch (final IOException e) {
                throw rethrow(e);
            }
        }

        @Override
        public long getContentLength() {

            // The decompressed size is not known in advance, so -1 is reported; execute then
            // stores -1 as the cached length and decode starts with its default buffer.
            return -1;
        }
    }

    private static final class LogInterceptor implements
            HttpRequestInterceptor {

        LogInterceptor() {

        }

        public void process(final HttpRequest request, final HttpContext context) {

            // Checking the log switch first avoids unwrapping the request and copying its headers
            // when nothing would be logged.
            if (!Log.isLog()) {
                return;
            }

            // The headers logged are those of the request passed in, including the defaults that
            // request added.
            final String url = extractPath(request);
            if (url != null) {
                final Header[] headers = request.getAllHeaders();
                Log.h(url, headers);
            }
        }

        private static String extractPath(final HttpRequest request) {

            // The client hands interceptors a RequestWrapper, and wrappers can be nested, so the
            // loop unwraps to the caller's request to log its full URI; any other request type
            // gives null and is not logged.
            HttpRequest current = request;
            while (current instanceof RequestWrapper) {
                current = ((RequestWrapper) current).getOriginal();
            }

            return current instanceof HttpUriRequest ? ((HttpUriRequest) current)
                    .getURI().toString() : null;
        }
    }

    /**
     * A non-verify SSL socket factory.
     */
    public static final class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Built in the constructor and used for every socket this factory creates.
         */
        private SSLContext mSSLContext;

        /**
         * Creates a factory whose sockets accept any server certificate.
         *
         * @param truststore
         * the trust store
         * @throws KeyManagementException
         * if a key management exception occurs
         * @throws KeyStoreException
         * if a key store exception occurs
         * @throws NoSuchAlgorithmException
         * if an algorithm cannot be found
         * @throws UnrecoverableKeyException
         * if a key can not be recovered
         */
        public SSLSocketFactoryEx(final KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {

            // The parent constructor requires a trust store; its own SSL setup is bypassed by the
            // createSocket overrides below.
            super(truststore);

            // Both check methods return without checking anything and no issuers are reported, so
            // any certificate chain the server sends passes.
            final X509TrustManager tm = new X509TrustManager() {

                @Override
                public void checkClientTrusted(
                        final X509Certificate[] chain, final String authType) {

                }

                @Override
                public void checkServerTrusted(
                        final X509Certificate[] chain, final String authType) {

                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {

                    return null;
                }
            };

            mSSLContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those parts to the platform
            // defaults; only the trust manager is replaced.
            mSSLContext.init(null, new X509TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket(final Socket socket, final String host,
                final int port, final boolean autoClose) throws IOException {

            // Layers TLS over an already connected socket, which is used, for example, when a
            // connection goes through a proxy.
            return (mSSLContext.getSocketFactory()).createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {

            // Returns an unconnected socket from the custom context; the parent class connects it
            // later.
            return (mSSLContext.getSocketFactory()).createSocket();
        }
    }

    /**
     * A {@link GZIPInputStream} which treats an unexpected end of the
     * compressed data as the end of the stream.
     */
    public static final class GZIPInputStreamEx extends GZIPInputStream {

        /**
         * Creates the stream.
         *
         * @param in
         * the input
         * @throws IOException
         * if something wrong happened
         */
        public GZIPInputStreamEx(final InputStream in) throws IOException {

            // The parent constructor reads the gzip header at once, so a missing or invalid header
            // throws IOException here, from getContent.
            super(in);
        }

        /**
         * Creates the stream with the given buffer size.
         *
         * @param in
         * the input
         * @param size
         * the input buffer size
         * @throws IOException
         * if something wrong happened
         */
        public GZIPInputStreamEx(final InputStream in, final int size) throws IOException {

            // The size is the parent's input buffer size in bytes.
            super(in, size);
        }

        @Override
        public int read(final byte[] buf, final int off, final int len) throws IOException {

            // A truncated stream returns -1 instead of throwing, so decode keeps the text read so
            // far; other I/O errors still propagate.
            int count = -1;
            try {
                count = super.read(buf, off, len);
            }
            catch (final EOFException e) {
                // Truncated data is reported as the end of the stream.
            }
            return count;
        }
    }
}
