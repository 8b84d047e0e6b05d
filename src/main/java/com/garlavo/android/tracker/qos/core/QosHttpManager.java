/*
 * Sends form-encoded POST requests in the background and reports progress to a caller-supplied
 * listener. request wraps the URL, charset, pairs and listener in a QosHttpRunnable and queues it
 * on a fixed pool of three threads. All of these threads share one static HttpClient built on a
 * thread-safe connection manager. On the worker thread the listener gets onRequest first, then
 * either onRequestComplete or onException.
 */
package com.garlavo.android.tracker.qos.core;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class QosHttpManager {

    /**
     * Callbacks run on a pool thread, not on the thread that called request.
     */
    public static interface IHttpEventsListener {
        public void onRequest(List<NameValuePair> params);

        public void onException(Exception e);

        public void onRequestComplete(HttpResponse response);
    }

    private static final int CORE_POOL_SIZE = 3;
    private static final HttpClient sHttpClient = createHttpClient();
    private static final ExecutorService sCorePoolExecutor = Executors
            .newFixedThreadPool(CORE_POOL_SIZE);

    private static HttpClient createHttpClient() {
        final DefaultHttpClient base = new DefaultHttpClient();
        final HttpParams httpParams = base.getParams();
        // Allows as many connections per route as there are pool threads, so the three workers can
        // reach one host at once.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                new ConnPerRouteBean(CORE_POOL_SIZE));
        // The first client only supplies default params and a scheme registry; the returned client
        // uses a ThreadSafeClientConnManager so the pool threads can share it.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, base
                .getConnectionManager().getSchemeRegistry()), httpParams);
    }

    public static void request(String serverUrl, String encodingFormat,
            List<NameValuePair> params, IHttpEventsListener listener) {
        // Null lists and lists with fewer than two pairs are dropped: nothing is queued and the
        // listener is never called.
        if (params != null && params.size() > 1) {
            sCorePoolExecutor.submit(new QosHttpRunnable(serverUrl,
                    encodingFormat, params, listener));
        }
    }

    private static class QosHttpRunnable implements Runnable {

        private final List<NameValuePair> mParams;
        private final String mEncodeFormat;
        private final String mServerUrl;
        private final IHttpEventsListener mRequestListener;

        public QosHttpRunnable(String serverUrl, String encodingFormat,
                List<NameValuePair> params, IHttpEventsListener listener) {
            mParams = params;
            mServerUrl = serverUrl;
            mEncodeFormat = encodingFormat;
            mRequestListener = listener;
        }

        /**
         * onRequest is called outside the try, so the listener must not be null, and an exception
         * it throws skips the POST without reaching onException.
         */
        @Override
        public void run() {
            // notify request
            mRequestListener.onRequest(mParams);
            // build http request
            HttpPost httpPost = new HttpPost(mServerUrl);
            // do request
            try {
                // A null encoding falls back to UrlEncodedFormEntity's default charset; an
                // unsupported charset name throws and is reported through onException.
                final UrlEncodedFormEntity entity = mEncodeFormat != null ? new UrlEncodedFormEntity(
                        mParams, mEncodeFormat) : new UrlEncodedFormEntity(
                        mParams);

                httpPost.setEntity(entity);

                // The response reaches the listener unread; its entity must be consumed or closed
                // there to release the pooled connection.
                HttpResponse response = sHttpClient.execute(httpPost);

                // notify complete
                mRequestListener.onRequestComplete(response);
            } catch (Exception e) {
                // notify exception
                mRequestListener.onException(e);
            }
        }

    }

}
