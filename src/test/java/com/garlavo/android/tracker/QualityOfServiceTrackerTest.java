/*
 * Checks that a video view given the QoS analytics factory posts a heartbeat to the configured
 * server once its media is prepared. A JDK HttpServer on a free local port takes each POST body,
 * URL-decodes it and puts it in a queue, and the test waits on that queue. tearDown clears the
 * tracker's static configuration and stops the server so that neither leaks into other tests.
 */
package com.garlavo.android.tracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerTest;
import com.garlavo.media.control.VideoView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QualityOfServiceTrackerTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        NLQosTracker.clearAppMeasurement();
        // The server is still null if the test failed before creating it.
        if (mServer != null)
            mServer.stop(0);
    }

    @Test
    public void preparedMediaPostsHeartbeatToQosServer() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        // Port 0 asks the system for a free port, which is read back to build the server URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/qos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final InputStream in = exchange.getRequestBody();
                // The body is decoded as form data so the test can look for plain key=value pairs.
                bodies.add(URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8"));
                // A length of -1 sends the 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        mServer.start();

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The configuration is held statically by NLQosTracker and must be in place before the
        // media opens.
        NLQosTracker.configureAppMeasurement(new QosConfig.Builder(activity)
                .setServerUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/qos")
                .setAppType("test").setProductID("player").setUpdateInterval("30000").build());

        final String url = "http://127.0.0.1/vod/qos.mp4";
        // Gives the shadow player 60000 ms of media at this URL so it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final VideoView videoView = new VideoView(activity);
        PlayerTest.createSurface(videoView);
        videoView.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        final MediaRequest request = new MediaRequest(url, 1);
        request.putParam(QosParams.KEY, new QosParams());
        videoView.openMedia(request);
        ShadowLooper.idleMainLooper();

        // Waits up to 10 s because the post arrives on the server's thread; null means nothing
        // came.
        final String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no heartbeat posted", body);
        assertTrue(body, body.contains("eventType=HEARTBEAT"));
        assertTrue(body, body.contains("productID=player"));
    }
}
