/*
 * Robolectric tests for the common library: HTTP fetching with cookies, ETags and disc-cache
 * fallback; the reflective XML/JSON parser; Task refresh scheduling under a TaskContext; the
 * SQLite cookie store and its dispatcher; image fetching through memory and disc caches; limited
 * memory caches; and DateUtil. Tests that need a server call serve, which starts a JDK HttpServer
 * on loopback and keeps it in mServer for the @After method to stop. Handlers reply through
 * respond. The nested beans are parse targets, and the private helpers build cookies, reopen the
 * cookie database and poll for asynchronous image results.
 */
package com.garlavo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;
import com.garlavo.common.connection.cache.memory.impl.LRULimitedMemoryCache;
import com.garlavo.common.connection.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.garlavo.common.connection.cookie.SQLiteCookieDatabase;
import com.garlavo.common.connection.cookie.SQLiteCookieStore;
import com.garlavo.common.connection.cookie.impl.MappedCookieDispatcher;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * This holds at most one server per test, because each call to serve replaces it.
     */
    private HttpServer mServer;

    @After
    public void stopServer() {
        // It is null when the test started no server, or when the test stopped and cleared the
        // server itself.
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    // Jobs ----------->

    @Test
    public void fetchSendsCookiesBackAndFallsBackToTheDiscCache() throws Exception {
        // status can be changed mid-test. seen records each request's Cookie and If-None-Match
        // headers in arrival order.
        final AtomicInteger status = new AtomicInteger(200);
        final List<String> seen = new CopyOnWriteArrayList<String>();
        final String url = serve("/feed", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Cookie") + "|"
                    + exchange.getRequestHeaders().getFirst("If-None-Match"));
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            exchange.getResponseHeaders().add("ETag", "v1");
            // The second request always gets a bodiless 304, and every other request gets the
            // current status.
            respond(exchange, seen.size() == 2 ? 304 : status.get(), "text/plain; charset=ISO-8859-1",
                    "héllo".getBytes(StandardCharsets.ISO_8859_1));
        });
        // The disc cache must be installed before the first fetch so the reply is stored for the
        // later fallbacks.
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(mContext, "http-test"));
        final HttpDataTask.CacheMode mode = HttpDataTask.CacheMode.READ_CACHE_ON_ERROR;

        assertEquals("héllo", HttpDataService.getRemoteData(url, null, mode));
        // The second request carries the cookie and the cached ETag; the 304 is served from disc.
        assertEquals("héllo", HttpDataService.getRemoteData(url, null, mode));
        // The first request sends neither header. The second sends back the cookie set by the
        // first reply and the stored ETag.
        assertEquals("[null|null, sid=abc|v1]", seen.toString());
        // The third request gets a 500, and READ_CACHE_ON_ERROR returns the cached text instead.
        status.set(500);
        assertEquals("héllo", HttpDataService.getRemoteData(url, null, mode));
        // The server is cleared after stopping so @After does not stop it again. The next fetch
        // fails to connect and still falls back to the cache.
        mServer.stop(0);
        mServer = null;
        assertEquals("héllo", HttpDataService.getRemoteData(url, null, mode));
        try {
            // The one-argument call does not read the cache, so it throws ConnectionException.
            HttpDataService.getRemoteData(url);
            fail("A network-only fetch must fail without a server.");
        } catch (ConnectionException expected) {
        }
    }

    @Test
    public void xmlAndJsonAreFilledIntoBeans() {
        // The attribute id='7' wins over the <id> element. homeScore is read from <home> under
        // <score>. The two <team> elements fill the array, and the ignored <secret> is never
        // written.
        final XmlGame game = CommonParser.parseFromString("<game id='7'><id>99</id><title>Opener</title>"
                + "<score><home>21</home></score><team><name>A</name></team><team><name>B</name></team>"
                + "<secret>x</secret></game>", new XmlGame());
        assertEquals(7, game.id);
        assertEquals("Opener", game.title);
        assertEquals(21, game.homeScore);
        assertEquals("A", game.team[0].name);
        assertEquals("B", game.team[1].name);
        assertEquals("kept", game.secret);

        // title is found under "info" through its path, and "teams" fills the field named list.
        // The JSON arrays fill an ArrayList<String> and an int[], and 5 is widened to long.
        final JsonGame json = CommonParser.parseFromString("{\"id\":5,\"info\":{\"title\":\"T\"},"
                + "\"teams\":[{\"name\":\"A\"}],\"tags\":[\"x\",\"y\"],\"weeks\":[1,2]}", new JsonGame());
        assertEquals(5L, json.id);
        assertEquals("T", json.title);
        assertEquals("A", json.list[0].name);
        assertEquals("[x, y]", json.tags.toString());
        assertArrayEquals(new int[] { 1, 2 }, json.weeks);
    }

    @Test
    public void contextPauseHoldsRefreshesAndDestroyCancelsTheTask() {
        // passes collects background runs instead of executing them, so the test decides when each
        // run happens.
        final List<Runnable> passes = new ArrayList<Runnable>();
        final List<Integer> results = new ArrayList<Integer>();
        final TaskContext context = new TaskContext();
        // Each run returns the next count (1, 2, ...). refreshable always returns true, so every
        // result schedules another refresh.
        final Task<Integer> task = new Task<Integer>(context) {
            private int mCount;

            @Override
            protected boolean onPreExecute(boolean fromRefresh) {
                return true;
            }

            @Override
            protected Integer doInBackground() {
                return ++mCount;
            }

            @Override
            protected void onError(TaskError error, boolean fromRefresh) {
                fail("No error expected: " + error);
            }

            @Override
            protected void onPostExecute(Integer result, boolean fromRefresh) {
                results.add(result);
            }

            @Override
            protected boolean refreshable(Integer result, TaskError error) {
                return true;
            }
        };
        task.setExecutor(passes::add);
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        context.create();
        // Judging by the timings below, this starts one run at once and schedules refreshes 1000
        // ms after each result.
        task.refresh(1000);
        passes.remove(0).run();
        looper.idle();
        // The first result reaches onPostExecute only after the main looper is idled.
        assertEquals("[1]", results.toString());

        context.pause();
        // While the context is paused, three seconds pass without a refresh run being queued.
        looper.idleFor(3, TimeUnit.SECONDS);
        assertTrue(passes.isEmpty());
        context.resume();
        // About a second after resume, the held refresh queues its run.
        looper.idleFor(1, TimeUnit.SECONDS);
        passes.remove(0).run();
        // The second pass has finished its background work, but its result has not been delivered,
        // because the looper was not idled.
        assertTrue(task.isTaskRunning());

        // Destroying the context cancels the running task. Its pending result is never delivered,
        // and no further refreshes are queued.
        context.destroy();
        assertFalse(task.isTaskRunning());
        looper.idleFor(5, TimeUnit.SECONDS);
        assertEquals("[1]", results.toString());
        assertTrue(passes.isEmpty());
    }

    @Test
    public void persistentCookiesOutliveTheDatabaseAndTheLaunch() throws Exception {
        // Expiry offsets are in milliseconds: 3600000 is one hour, so 48 * 3600000 is two days.
        final long now = System.currentTimeMillis();
        final MappedCookieDispatcher dispatcher = new MappedCookieDispatcher();
        dispatcher.add(".example.com", 2);
        SQLiteCookieStore store = newCookieStore(dispatcher);
        store.addCookie(cookie("keep", ".example.com", new Date(now + 48 * 3600000L)));
        store.addCookie(cookie("soon", ".example.com", new Date(now + 3600000L)));
        store.addCookie(cookie("gone", ".example.com", new Date(now - 1000L)));
        store.addCookie(cookie("sid", "www.example.com", null));
        assertEquals("[keep, soon, sid]", names(store.getCookies()));

        // At now plus one day, "soon" (one hour) has expired and "keep" (two days) has not. The
        // call returns true because something was removed.
        assertTrue(store.clearExpired(new Date(now + 24 * 3600000L)));
        // A new process opens the file again; its launch then drops the session cookies.
        store = newCookieStore(dispatcher);
        assertEquals("[keep, sid]", names(store.getCookies()));
        // clear(false) drops only "sid", the one cookie without an expiry date.
        store.clear(false);
        assertEquals("[keep]", names(store.getCookies()));
        // Expiry dates are compared in whole seconds, so the check does not depend on milliseconds
        // being stored.
        assertEquals((now + 48 * 3600000L) / 1000, store.getCookies().get(0).getExpiryDate().getTime() / 1000);
    }

    @Test
    public void imagesComeFromTheNetworkOnceThenFromTheCaches() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x3 PNG is built in memory. Its size is checked on every bitmap delivered below.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // This counts network requests. The test expects exactly one over all three fetches.
        final AtomicInteger hits = new AtomicInteger();
        final String url = serve("/logo.png", exchange -> {
            hits.incrementAndGet();
            respond(exchange, 200, "image/png", png.toByteArray());
        });
        final ImageFetcher fetcher = new ImageFetcher(new ImageFetcherConfiguration.Builder(mContext)
                .setDiscCacheDirectory("images-test").build());
        final List<Bitmap> bitmaps = new CopyOnWriteArrayList<Bitmap>();
        try {
            fetcher.execute(imageTask(url, bitmaps));
            // The first fetch goes to the network on a worker thread, so the test polls for its
            // result.
            waitFor(() -> bitmaps.size() == 1);
            // A memory hit completes at once; after the memory cache is gone, the disc serves it.
            fetcher.execute(imageTask(url, bitmaps));
            // The memory-cache hit has already called back before execute returns.
            assertEquals(2, bitmaps.size());
            ImageFetcher.clearMemoryCache();
            fetcher.execute(imageTask(url, bitmaps));
            waitFor(() -> bitmaps.size() == 3);
        } finally {
            // The fetcher is shut down in finally so its threads stop even if a wait times out.
            fetcher.shutdown();
        }
        for (Bitmap bitmap : bitmaps) {
            assertEquals(2, bitmap.getWidth());
            assertEquals(3, bitmap.getHeight());
        }
        assertEquals(1, hits.get());
    }

    // Rules ----------->

    @Test
    public void httpStatusCharsetAndGzipRules() throws Exception {
        // One context at "/" serves every path: /gzip and /latin are special, /missing gets a 404,
        // and any other path gets a 500.
        final String url = serve("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            if (path.equals("/gzip")) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The GZIPOutputStream is closed before toByteArray, so the gzip trailer is
                // included.
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    gzip.write("zippé".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                respond(exchange, 200, "text/plain; charset=UTF-8", bytes.toByteArray());
            } else if (path.equals("/latin")) {
                // The content type has no charset. The Latin-1 byte decodes to "é" only with the
                // "[ISO-8859-1]" prefix used below.
                respond(exchange, 200, "text/plain", "é".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                respond(exchange, path.equals("/missing") ? 404 : 500, "text/plain", new byte[] { 'x' });
            }
        });
        assertEquals("zippé", HttpDataService.getRemoteData(url + "gzip"));
        // A "[charset]" prefix names the charset of a reply that declares none.
        assertEquals("é", HttpDataService.getRemoteData("[ISO-8859-1]" + url + "latin"));
        try {
            HttpDataService.getRemoteData(url + "missing");
            fail("404 must be NotFoundException.");
        } catch (NotFoundException expected) {
        }
        try {
            HttpDataService.getRemoteData(url + "broken");
            fail("500 must be ConnectionException.");
        } catch (ConnectionException expected) {
        }
        // gzip is recognised anywhere in the header's list and in any letter case.
        assertTrue(HttpDataService.usingGzip(new BasicHeader("Content-Encoding", "deflate, GZIP")));
        assertFalse(HttpDataService.usingGzip(new BasicHeader("Content-Encoding", "deflate")));
    }

    @Test
    public void cookieDispatcherRules() {
        final MappedCookieDispatcher dispatcher = new MappedCookieDispatcher();
        // A dispatcher with no rules returns 1.
        assertEquals(1, dispatcher.dispatch(cookie("a", ".x.com", null)));
        // The domain is trimmed and matched ignoring case, so " .X.com " applies to ".x.COM".
        dispatcher.add(" .X.com ", 0);
        dispatcher.add("sid", ".x.com", 2);
        assertEquals(0, dispatcher.dispatch(cookie("a", ".x.COM", null)));
        assertEquals(2, dispatcher.dispatch(cookie("sid", ".x.com", null)));
        assertEquals(1, dispatcher.dispatch(cookie("sid", "www.x.com", null)));
        // The newest matching rule wins.
        dispatcher.add(".x.com", 1);
        assertEquals(1, dispatcher.dispatch(cookie("sid", ".x.com", null)));
    }

    @Test
    public void limitedMemoryCachesCountABitmapPutAgainOnce() throws Exception {
        // Each 10x10 ARGB_8888 bitmap takes 400 bytes. A 1000-byte limit holds two (800) but not
        // three (1200), so counting the repeated put twice would force an eviction.
        final Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        final Bitmap second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Room for two bitmaps: one put again still leaves room for another, so nothing is evicted.
        for (BaseLimitedMemoryCache<String, Bitmap> cache : List.of(new LRULimitedMemoryCache(1000),
                new UsingFreqLimitedMemoryCache(1000))) {
            cache.put("a", first);
            cache.put("a", first);
            cache.put("b", second);
            // The field is looked up on the concrete class, so each cache class must declare
            // mCache itself.
            final Field held = cache.getClass().getDeclaredField("mCache");
            held.setAccessible(true);
            // The class name is the failure message, so a failure shows which cache broke.
            assertEquals(cache.getClass().getSimpleName(), 2, ((Map<?, ?>) held.get(cache)).size());
        }
    }

    @Test
    public void autoFillRules() {
        // A missing path step falls back to the root; a bad value leaves only its own field unset.
        final XmlGame game = CommonParser.parseFromString(
                "<game id='x'><home>3</home><title>T</title></game>", new XmlGame());
        // "x" is not an int, so id keeps its initial -1, while the other fields are still filled.
        assertEquals(-1, game.id);
        assertEquals(3, game.homeScore);
        assertEquals("T", game.title);
        final JsonGame json = CommonParser.parseFromString("{\"id\":\"x\",\"title\":\"T\"}", new JsonGame());
        // In JSON, a string where a long is expected likewise leaves the -1 initial value.
        assertEquals(-1L, json.id);
        assertEquals("T", json.title);
        try {
            // Whitespace-only input throws NotFoundException instead of returning an empty bean.
            CommonParser.parseFromString(" \n", new JsonGame());
            fail("Blank data must be NotFoundException.");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void dateRules() {
        // The base zone is GMT and the display zone is GMT+2, a two-hour shift.
        DateUtil.initialize("GMT", "GMT+2");
        // Parsed in the base zone, written in the display zone.
        assertEquals("14:00", DateUtil.convert("12:00", "HH:mm", "HH:mm", false));
        // Input that does not match the pattern is returned unchanged.
        assertEquals("bad", DateUtil.convert("bad", "HH:mm", "HH:mm", false));
        // The patterns are tried in order, and the first one matches this input.
        final Date date = DateUtil.parse("2014-01-05T10:00", new String[] { "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" });
        // At GMT+2, 10:00 GMT becomes 12:00, and the month is written in lower case. Passing true
        // on the next line writes it in upper case.
        assertEquals("jan 05 12:00", DateUtil.format(date, "MMM dd HH:mm"));
        assertEquals("JAN", DateUtil.format(date, "MMM", true));
        // An unparseable value yields null.
        assertNull(DateUtil.parse("later", "yyyy-MM-dd"));
    }

    // Beans and plumbing ----------->

    public static class Team {
        /**
         * Filled by field name from both XML <name> and JSON "name".
         */
        private String name;
    }

    public static class XmlGame implements CommonParser.IXMLObject {
        /**
         * -1 marks a field that parsing left unset.
         */
        private int id = -1;
        private String title;
        @AutoFill(key = "home", path = { "score" })
        private int homeScore;
        private Team[] team;
        /**
         * Ignored fields keep their initial value whatever the input holds.
         */
        @AutoFill(ignore = true)
        private String secret = "kept";
    }

    public static class JsonGame implements CommonParser.IJSONObject {
        private long id = -1;
        @AutoFill(path = { "info" })
        private String title;
        @AutoFill(key = "teams")
        private Team[] list;
        private ArrayList<String> tags;
        private int[] weeks;
    }

    /**
     * Port 0 lets the OS pick a free port on 127.0.0.1. The returned URL ends with the context
     * path.
     */
    private String serve(String path, HttpHandler handler) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(path, handler);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Headers must be added before sendResponseHeaders. A 304 passes -1 as the length, which means
     * no body, and nothing is written for it.
     */
    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 304) {
                out.write(body);
            }
        }
    }

    /**
     * This polls up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper
     * so callbacks posted there can run, and the final assert fails if the condition never became
     * true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ImageTask imageTask(String url, final List<Bitmap> bitmaps) {
        // A failed or canceled fetch fails the test. Only a completed fetch adds a bitmap to the
        // list.
        final ImageTask task = ImageTask.obtain();
        task.uri = url;
        task.callback = new ImageFetchingCallback() {
            @Override
            public void onFetchingStarted(ImageTask task) {
            }

            @Override
            public void onFetchingFailed(ImageTask task, int reason) {
                fail("Image fetch failed: " + reason);
            }

            @Override
            public void onFetchingCanceled(ImageTask task) {
                fail("Image fetch canceled.");
            }

            @Override
            public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
                bitmaps.add(bitmap);
            }
        };
        return task;
    }

    /** Drops the database singleton, as a new process would, and opens the file again. */
    private SQLiteCookieStore newCookieStore(MappedCookieDispatcher dispatcher) throws Exception {
        final Field instance = SQLiteCookieDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next SQLiteCookieStore open the database file
        // again.
        instance.set(null, null);
        final SQLiteCookieStore store = new SQLiteCookieStore(mContext);
        // The dispatcher is set again on each new store, because it is attached per store object.
        store.setCookieDispatcher(dispatcher);
        return store;
    }

    private static Cookie cookie(String name, String domain, Date expiry) {
        final BasicClientCookie cookie = new BasicClientCookie(name, "v");
        cookie.setDomain(domain);
        cookie.setPath("/");
        // A null expiry makes this a session cookie, which is the kind clear(false) removes.
        cookie.setExpiryDate(expiry);
        return cookie;
    }

    /**
     * Names are listed in the store's order, for example "[keep, sid]".
     */
    private static String names(List<Cookie> cookies) {
        final List<String> names = new ArrayList<String>();
        for (Cookie cookie : cookies) {
            names.add(cookie.getName());
        }
        return names.toString();
    }
}
