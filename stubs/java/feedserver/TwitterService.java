/*
 * Stand-in for the Twitter API, a sign-in service that can't be had here. FeedServer serves it
 * under /twitter/, where src/test/resources/twitter4j.properties points twitter4j. It does the
 * OAuth 1.0a steps that the app's TwitterAccount takes through twitter4j and keeps the tweets it
 * is sent. One user is signed in on the web, so the authenticate page sends the browser straight
 * on to the app's callback, this server's /twitter/callback as config.xml's twitterCallbackUrl
 * names it. Only the request token (with its verifier) and the access tokens that it issued are
 * taken; others are refused with 401, and a user's second tweet of the same text with 403.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers twitter4j's sign-in and status calls from one handle method, which merges query, form
 * body and Authorization header parameters into one map and dispatches on the path. The two token
 * maps carry state between calls, so a client must go through request_token, then authenticate,
 * then access_token, before update.json accepts its token.
 */
class TwitterService {

    private static final String USER_ID = "7";

    private static final String SCREEN_NAME = "fan";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Request token to its verifier, which stays empty until the authenticate page gives one. */
    private final Map<String, String> mRequestTokens = new ConcurrentHashMap<>();

    /** Access token to its user's screen name. */
    private final Map<String, String> mAccessTokens = new ConcurrentHashMap<>();

    private final List<String> mTweets = Collections.synchronizedList(new ArrayList<>());

    private final AtomicLong mNextStatusId = new AtomicLong(1);

    /** The texts of the tweets sent, oldest first. */
    List<String> getTweets() {
        return new ArrayList<>(mTweets);
    }

    void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().substring("/twitter".length());
        final Map<String, String> params = new HashMap<>();
        read(exchange.getRequestURI().getRawQuery(), params);
        read(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only oauth_token is used from the header; oauth_signature, nonce and timestamp are never
        // checked, unlike Twitter, which rejects a request whose signature does not verify.
        final Matcher oauth = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
        while (oauth.find()) {
            params.putIfAbsent(oauth.group(1), URLDecoder.decode(oauth.group(2), UTF_8));
        }
        final String token = params.get("oauth_token");
        switch (path) {
            case "/oauth/request_token": {
                final String requestToken = UUID.randomUUID().toString();
                mRequestTokens.put(requestToken, "");
                reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
                        + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authenticate":
            case "/oauth/authorize":
                if (token != null && mRequestTokens.containsKey(token)) {
                    final String verifier = UUID.randomUUID().toString();
                    mRequestTokens.put(token, verifier);
                    exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                            + "/twitter/callback?oauth_token=" + token + "&oauth_verifier=" + verifier);
                    reply(exchange, 302, "");
                } else {
                    reply(exchange, 401, "This page is no longer valid.");
                }
                return;
            case "/oauth/access_token":
                final String verifier = token == null ? null : mRequestTokens.get(token);
                if (verifier == null || verifier.isEmpty() || !verifier.equals(params.get("oauth_verifier"))) {
                    reply(exchange, 401, "Invalid request token.");
                } else {
                    mRequestTokens.remove(token);
                    final String accessToken = USER_ID + "-" + UUID.randomUUID();
                    mAccessTokens.put(accessToken, SCREEN_NAME);
                    reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
                            + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
                }
                return;
            case "/1.1/statuses/update.json":
                updateStatus(exchange, token == null ? null : mAccessTokens.get(token), params.get("status"));
                return;
            default:
                reply(exchange, 404, error(34, "Sorry, that page does not exist"));
        }
    }

    private void updateStatus(HttpExchange exchange, String screenName, String text) throws IOException {
        if (screenName == null) {
            reply(exchange, 401, error(89, "Invalid or expired token"));
        } else if (mTweets.contains(text)) {
            reply(exchange, 403, error(187, "Status is a duplicate"));
        } else {
            mTweets.add(text);
            // Status ids here count up from 1, unlike Twitter's large generated ids.
            final long id = mNextStatusId.getAndIncrement();
            final String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            reply(exchange, 200, "{\"created_at\":" + quote(createdAt) + ",\"id\":" + id + ",\"id_str\":\"" + id
                    + "\",\"text\":" + quote(text) + ",\"user\":{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID
                    + "\",\"screen_name\":" + quote(screenName) + "}}");
        }
    }

    private static void read(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}";
    }

    private static String quote(String text) {
        final StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        final byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text.startsWith("{") ? "application/json"
                : status == 200 ? "application/x-www-form-urlencoded" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
