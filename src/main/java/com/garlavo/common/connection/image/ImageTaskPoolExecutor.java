package com.garlavo.common.connection.image;

/**
 * A dynamic inner ImageTask pool executor.
 * <p/>
 * 1. Create a task queue for worker.
 * 2. Create worker until the core pool size is reached.
 * 3. Tasks are shared among pooled workers through the queue.
 * <p/>
 * The upper bits of ctl hold the run state, the lower COUNT_BITS bits hold the worker count.
 */
final class ImageTaskPoolExecutor {

    /**
     * The worker count uses the low 29 bits, so at most 536870911 workers.
     */
    private static final int COUNT_BITS = 29;

    private volatile int mCtl;

    private static final int COUNT_MASK = (1 << COUNT_BITS) - 1;

    private static final int STATE_RUNNING = 1 << COUNT_BITS;

    /**
     * Equals 1 << 30 by operator precedence. A running ctl is 2^29 + count, with count at most
     * 2^29 - 1, so it always stays below this value.
     */
    private static final int STATE_SHUTDOWN = 1 << COUNT_BITS + 1;

    private final int mCorePoolSize;

    private final ImageTaskQueue mQueue;

    private final ImageTaskProcessor mProcessor;

    private final ImageTaskWorker[] mWorkers;

    ImageTaskPoolExecutor(final int corePoolSize, final ImageTaskProcessor processor) {
        // Keeps the worker count from spilling into the state bits.
        if (corePoolSize > COUNT_MASK) {
            throw new IllegalArgumentException("Too large pool size.");
        }
        mCorePoolSize = corePoolSize;
        mQueue = new ImageTaskQueue();
        mProcessor = processor;
        mWorkers = new ImageTaskWorker[corePoolSize];
        mCtl = ctl(STATE_RUNNING, 0);
    }

    void execute(final ImageTask task) {
        ImageTaskWorker worker;
        synchronized (this) {
            final int ctl = mCtl;
            if (!running(ctl)) {
                task.recycle();
                return; // Pool has shut down.
            }
            // The task is queued before the size check, so existing workers pick it up when no
            // worker is added.
            mQueue.enqueue(task); // Enqueue this task.
            final int size = count(ctl);
            if (size >= mCorePoolSize) {
                return; // The pool size is reached, the existing workers take the task.
            }

            // Create worker.
            worker = new ImageTaskWorker(mQueue, mProcessor);

            // Record worker.
            mWorkers[size] = worker;
            // Increments the count bits; size < mCorePoolSize ≤ COUNT_MASK keeps it inside them.
            ++mCtl;
        }

        // Started outside the lock, so shutdown can run meanwhile; the check below covers that
        // case.
        worker.start(); // Start worker.

        // If the pool was shut down meanwhile, stop the new worker.
        if (!running(mCtl)) {
            if (!worker.isInterrupted()) {
                worker.interruptQuietly();
            }
        }
    }

    void poke() {
        mQueue.poke();
    }

    void cancel(final ImageTaskContext context) {
        mQueue.remove(context);
    }

    void shutdown() {
        synchronized (this) {
            // Switches to the shutdown state and drops the worker count to 0.
            mCtl = ctl(STATE_SHUTDOWN, 0);
            mQueue.clear();
            final ImageTaskWorker[] workers = mWorkers;
            for (int index = 0, length = workers.length; index < length; index++) {
                final ImageTaskWorker worker = workers[index];
                if (worker != null) {
                    worker.quit();
                    workers[index] = null;
                } else {
                    // Workers fill slots from index 0 without gaps, so the first null ends the
                    // scan.
                    break;
                }
            }
        }
    }

    private static boolean running(final int ctl) {
        return ctl < STATE_SHUTDOWN;
    }

    private static int ctl(final int state, final int count) {
        return state | count;
    }

    private static int state(final int ctl) {
        return ctl & ~COUNT_MASK;
    }

    private static int count(final int ctl) {
        return ctl & COUNT_MASK;
    }

}
