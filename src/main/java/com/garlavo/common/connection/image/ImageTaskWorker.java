/*
 * Runs a loop on a dedicated thread that takes tasks from a shared ImageTaskQueue, passes each to
 * its ImageTaskProcessor, and recycles it afterwards. quit stops the loop by clearing a flag and
 * interrupting the thread so a blocked dequeue returns.
 */
package com.garlavo.common.connection.image;

final class ImageTaskWorker extends Thread {

    private static final String THREAD_NAME = "Image Fetcher";
    private static final int THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;

    private final ImageTaskQueue mImageTaskQueue;
    private final ImageTaskProcessor mImageTaskProcessor;
    /**
     * volatile so the value set by quit from another thread is seen by run.
     */
    private volatile boolean mRunning = true;

    ImageTaskWorker(ImageTaskQueue queue, ImageTaskProcessor processor) {
        super(THREAD_NAME);
        mImageTaskQueue = queue;
        mImageTaskProcessor = processor;
        setPriority(THREAD_PRIORITY);
    }

    @Override
    public void run() {
        ImageTaskQueue queue = mImageTaskQueue;
        while (mRunning) {
            ImageTask task = null;
            try {
                try {
                    task = queue.dequeue();
                } catch (InterruptedException ignore) {
                    return;
                }
                try {
                    // Any Throwable, errors included, is swallowed so one failed task does not end
                    // the thread.
                    mImageTaskProcessor.process(task);
                } catch (Throwable ignore) {
                }
            } finally {
                // Recycled after every process call, so a processor that passes work on must hand
                // off a copy.
                if (task != null) {
                    task.recycle();
                }
            }
        }
    }

    void quit() {
        mRunning = false;
        if (!isInterrupted()) {
            interruptQuietly();
        }
    }

    void interruptQuietly() {
        try {
            interrupt();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


}
