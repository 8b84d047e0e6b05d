package com.garlavo.android.nfl.library.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;
import com.garlavo.android.nfl.library.share.listener.impl.OnThirdPartyTwitterTweetListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The share screen's Twitter path: sign in through OAuth, then tweet, against a loopback service. */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    private final Map<String, String> mReceived = new ConcurrentHashMap<>();
    private HttpServer mService;

    private void reply(HttpExchange exchange, String body) throws java.io.IOException {
        final String path = exchange.getRequestURI().getPath();
        mReceived.put(path, URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
        mReceived.put(path + " auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        mService.stop(0);
    }

    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
    }

    @Test
    public void signsInThroughOAuthAndTweetsWithTheAccessToken() throws Exception {
        // The port that src/test/resources/twitter4j.properties points twitter4j at.
        mService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18081), 0);
        mService.createContext("/oauth/request_token", e -> reply(e, "oauth_token=req&oauth_token_secret=rs&oauth_callback_confirmed=true"));
        mService.createContext("/oauth/access_token", e -> reply(e, "oauth_token=acc&oauth_token_secret=as&user_id=7&screen_name=fan"));
        mService.createContext("/1.1/statuses/update.json", e -> reply(e, "{\"id\":1,\"text\":\"t\"}"));
        mService.start();
        final String base = "http://127.0.0.1:" + mService.getAddress().getPort();

        TwitterAccount.createInstance(RuntimeEnvironment.getApplication(), new TwitterConfiguration(true, "key", "secret", "app://twitter"));
        final TwitterAccount account = TwitterAccount.getInstance();
        final boolean[] signedIn = new boolean[1];
        account.loginTwitterAccount(null, new OnThirdPartyLoginListener() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onFailed(LoginError loginError) {
            }

            @Override
            public void onLoadUrl(String url, View progress, String callbackUrl, TwitterAccount.TwitterWebViewListener listener) {
                assertEquals(base + "/oauth/authenticate?oauth_token=req", url);
                // The web page sends the user back to the callback with the verifier.
                listener.onAuthoriseNewUser("v1");
            }
        });
        await(signedIn);
        assertTrue(account.isLoginTwitter());
        assertEquals("oauth_verifier=v1", mReceived.get("/oauth/access_token"));

        final boolean[] tweeted = new boolean[1];
        account.tweetMessage("Kickoff!", null, new OnThirdPartyTwitterTweetListener() {
            @Override
            public void onSuccess() {
                tweeted[0] = true;
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
        await(tweeted);
        assertTrue(mReceived.get("/1.1/statuses/update.json").contains("status=Kickoff!"));
        assertTrue(mReceived.get("/1.1/statuses/update.json auth").contains("oauth_token=\"acc\""));
    }
}
