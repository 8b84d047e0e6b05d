package com.garlavo.common.connection;

/**
 * Interface definition for a callback to be invoked while an {@link HttpDataTask} is executed.
 *
 */
public interface HttpDataExecutionCallback {

    /**
     * Invoked when request execution started.
     * @param request The {@link HttpDataTask} instance.
     */
    public void onExecutionStarted(HttpDataTask request);

    /**
     * Invoked when request execution not found.
     * @param request The {@link HttpDataTask} instance.
     */
    public void onNotFoundError(HttpDataTask request);

    /**
     * Invoked when request execution failed.
     * @param request The {@link HttpDataTask} instance.
     */
    public void onConnectionError(HttpDataTask request);

    /**
     * Invoked when execution read invalid cache.
     * @param request The {@link HttpDataTask} instance.
     */
    public void onReadingDirtyCache(HttpDataTask request);

    /**
     * Invoked when request execution completed.
     * @param request The {@link HttpDataTask} instance.
     * @param data The request content.
     */
    public void onExecutionCompleted(HttpDataTask request, String data);

    /**
     * Base implementations of {@link HttpDataExecutionCallback}
     */
    public static abstract class HttpDataExecutionAdapter implements HttpDataExecutionCallback {

        /**
         * Every event is a no-op here, so a subclass overrides only the events it needs and keeps
         * compiling if it ignores the rest.
         */
        @Override
        public void onExecutionStarted(HttpDataTask request) {
        }

        @Override
        public void onNotFoundError(HttpDataTask request) {
        }

        @Override
        public void onConnectionError(HttpDataTask request) {
        }

        @Override
        public void onReadingDirtyCache(HttpDataTask request) {
        }

        @Override
        public void onExecutionCompleted(HttpDataTask request, String data) {
        }
    }
}
