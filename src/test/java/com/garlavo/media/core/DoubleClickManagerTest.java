package com.garlavo.media.core;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickManagerTest {

    private HttpServer mServer;

    @After
    public void tearDown() {
        if (mServer != null)
            mServer.stop(0);
    }

    private static byte[] id3(String plistBody) {
        // ID3 bytes come before the XML declaration in the stream's metadata.
        return ("ID3\u0004\u0000PRIV\u0000<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
                + "<plist version=\"1.0\">" + plistBody + "</plist>").getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> take(BlockingQueue<String> queue, int count) throws InterruptedException {
        final List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            final String path = queue.poll(10, TimeUnit.SECONDS);
            if (path != null)
                paths.add(path);
        }
        return paths;
    }

    @Test
    public void plistCuesSendTheAdTrackingRequestsOnce() throws Exception {
        final BlockingQueue<String> paths = new LinkedBlockingQueue<String>();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        mServer.start();
        final String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";

        final DoubleClickManager manager = new DoubleClickManager();
        manager.start();
        final DataType.UnKnownTag tag = new DataType.UnKnownTag();
        tag.sequenceIndex = 5;
        tag.tags = new ArrayList<String>();
        tag.tags.add("#EXT-X-CST-AD-ID:7");
        for (String event : new String[]{"Impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"})
            tag.tags.add("#EXT-X-CST-TRACK:" + event + "=" + base + event);
        manager.onUnknownTag(tag);

        // Half of the ad is left: everything up to the midpoint is due.
        byte[] data = id3("<array><dict><key>cueType</key><string>keep</string>"
                + "<key>timeLeft</key><integer>15</integer><key>duration</key><integer>30</integer></dict></array>");
        manager.onID3DataStream(data, data.length, 6);
        assertEquals(Arrays.asList("GET /Impression", "GET /creativeView", "GET /start", "GET /firstQuartile", "GET /midpoint"), take(paths, 5));

        // The cue list may sit in a dict; a repeated cue sends nothing again.
        data = id3("<dict><key>ad-list</key><array><dict><key>cueType</key><string>stop</string></dict></array></dict>");
        manager.onID3DataStream(data, data.length, 6);
        manager.onID3DataStream(data, data.length, 6);
        assertEquals(Arrays.asList("GET /thirdQuartile", "GET /complete"), take(paths, 2));
        assertEquals(null, paths.poll(300, TimeUnit.MILLISECONDS));
        manager.stop();
    }
}
