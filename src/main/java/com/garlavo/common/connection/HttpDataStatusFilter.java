/*
 * Decides by HTTP status code whether a response is accepted; the shared default instance accepts
 * every status below 300, so 204 passes while 304 and 404 do not.
 */
package com.garlavo.common.connection;

/**
 * Interface definition for a callback to response status.
 *
 */
public interface HttpDataStatusFilter {

    public boolean accept(int status);

    static class DefaultHttpDataStatusFilter implements HttpDataStatusFilter {
        private static DefaultHttpDataStatusFilter INSTANCE = new DefaultHttpDataStatusFilter();

        public static DefaultHttpDataStatusFilter getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean accept(int status) {
            return status < 300;
        }
    }
}
