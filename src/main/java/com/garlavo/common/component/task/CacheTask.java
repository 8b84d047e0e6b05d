/*
 * Drives a Task through three stages tracked in a volatile step field: a cache load, a first
 * network load, then repeated network refreshes. Each callback from Task reads the current step
 * and forwards to the matching abstract variant with a fromCache flag. After destroy the step is
 * invalid, and the callbacks do nothing. refreshable advances the step after each run, and
 * delayMillis makes the first network run follow the cache run with no delay.
 */
package com.garlavo.common.component.task;

/**
 * Simplifies the common pattern of retrieving Task data from the cache first, and then updating
 * the UI with fresh Task data from the network.
 * <p>
 * Subclasses should typically override {@link #onPostExecute(boolean, Object, boolean)} to set Task
 * data, which will be called once for data from the cache and again for data from the network.
 */
public abstract class CacheTask<Result> extends Task<Result> {

    private static final int STEP_CACHE = 0;
    private static final int STEP_NETWORK_FIRST = 1;
    private static final int STEP_NETWORK_REFRESH = 2;

    private static final int STEP_INVALID = -1;

    private volatile int mCurrentStep;

    protected abstract boolean onPreExecute(boolean fromCache, boolean fromRefresh);

    protected abstract Result doInBackground(boolean fromCache);

    protected abstract void onError(boolean fromCache, TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(boolean fromCache, Result result, boolean fromRefresh);

    /**
     * By default only the cache run asks for a follow-up, so the sequence stops after the first
     * network load unless a subclass overrides this.
     */
    protected boolean refreshable(boolean fromCache, Result result, TaskError error) {
        return fromCache;
    }

    public CacheTask(TaskContext context) {
        super(context);
    }

    @Override
    public void execute() {
        refresh(0);
    }

    @Override
    public void refresh(long delay) {
        refresh(delay, false);
    }

    @Override
    public void refresh(long delay, boolean backgroundRefreshable) {
        // Cancels any earlier run and pending refresh first; the step is then reset so the new
        // sequence starts from the cache.
        destroy();
        mCurrentStep = STEP_CACHE;
        // Passes false because destroy already ran; a second destroy would set the step back to
        // invalid.
        refresh(delay, backgroundRefreshable, false);
    }

    @Override
    public void destroy() {
        mCurrentStep = STEP_INVALID;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean fromRefresh) {
        // Reads the volatile step once so the check and the forwarded flag agree.
        final int currentStep = mCurrentStep;
        boolean resumed = false;
        if (currentStep != STEP_INVALID) {
            // Returning false here makes the inner task destroy the task, which ends the sequence.
            resumed = onPreExecute(currentStep == STEP_CACHE, fromRefresh);
        }
        return resumed;
    }

    @Override
    protected final Result doInBackground() {
        final int currentStep = mCurrentStep;
        // An invalid step yields null, which Task turns into DATA_NOT_FOUND; onError then ignores
        // it because the step is invalid.
        return currentStep == STEP_INVALID ? null : doInBackground(currentStep == STEP_CACHE);
    }

    @Override
    protected final void onError(TaskError error, boolean fromRefresh) {
        if (mCurrentStep != STEP_INVALID) {
            onError(mCurrentStep == STEP_CACHE, error, fromRefresh);
        }
    }

    @Override
    protected final void onPostExecute(Result result, boolean fromRefresh) {
        if (mCurrentStep != STEP_INVALID) {
            onPostExecute(mCurrentStep == STEP_CACHE, result, fromRefresh);
        }
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error) {
        final int currentStep = mCurrentStep;
        // Cache moves to the first network step, the first network step moves to repeated refresh,
        // and refresh stays put; the hook is told whether the finished run came from the cache.
        switch (currentStep) {
            case STEP_INVALID:
                return false;
            case STEP_CACHE:
                mCurrentStep = STEP_NETWORK_FIRST;
                break;
            case STEP_NETWORK_FIRST:
                mCurrentStep = STEP_NETWORK_REFRESH;
                break;
        }
        return refreshable(currentStep == STEP_CACHE, result, error);
    }

    @Override
    long delayMillis(long delayMillis, boolean whilePaused) {
        // Example: with refresh(5000), the hop from cache to network waits 0 ms and later
        // refreshes wait 5000 ms; while paused, Task raises any delay to at least 100 ms.
        return super.delayMillis(mCurrentStep == STEP_NETWORK_FIRST ? 0 : delayMillis, whilePaused);
    }
}
