/*
 * Runs a Task as a caller-defined sequence of non-negative integer steps held in a volatile field.
 * step cancels current work, sets the starting step and starts it at once. After each run, next
 * picks the following step from the result or error, and a negative answer ends the sequence.
 * Every callback is forwarded with the current step, and delayMillis lets a subclass give each
 * step its own delay.
 */
package com.garlavo.common.component.task;

public abstract class StepedTask<Result> extends Task<Result> {

    /**
     * Stored by destroy, and when next returns a negative value.
     */
    public final static int INVALID_STEP = -1;

    private volatile int mCurrentStep;

    /**
     * Called once after each run; return zero or more to schedule that step, or any negative value
     * to stop.
     */
    protected abstract int next(int step, Result result, TaskError error);

    protected abstract boolean onPreExecute(int step, boolean fromRefresh);

    protected abstract Result doInBackground(int step);

    protected abstract void onError(int step, TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(int step, Result result, boolean fromRefresh);

    public StepedTask(TaskContext context) {
        super(context);
    }

    public void step(int step) {
        step(step, 0, false);
    }

    public void step(int step, long delay) {
        step(step, delay, false);
    }

    public void step(int step, boolean backgroundStep) {
        step(step, 0, backgroundStep);
    }

    public void step(int step, long delay, boolean backgroundStep) {
        // Cancels earlier work before setting the step, because destroy resets the step to
        // INVALID_STEP.
        destroy();
        if (step >= 0) {
            mCurrentStep = step;
            // Passes false to avoid a second destroy, which would wipe the step just set.
            refresh(delay, backgroundStep, false);
        } else {
            throw new IllegalArgumentException("Step must be positive.");
        }
    }

    @Override
    public void destroy() {
        mCurrentStep = INVALID_STEP;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean fromRefresh) {
        return onPreExecute(mCurrentStep, fromRefresh);
    }

    @Override
    protected final Result doInBackground() {
        return doInBackground(mCurrentStep);
    }

    @Override
    protected final void onError(TaskError error, boolean fromRefresh) {
        onError(mCurrentStep, error, fromRefresh);
    }

    @Override
    protected final void onPostExecute(Result result, boolean fromRefresh) {
        onPostExecute(mCurrentStep, result, fromRefresh);
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error) {
        final int nextStep = next(mCurrentStep, result, error);
        boolean refreshable = nextStep >= 0;
        // Example: next returning 2 stores 2 and schedules a refresh; returning -1 stores
        // INVALID_STEP and ends the sequence.
        mCurrentStep = refreshable ? nextStep : INVALID_STEP;
        return refreshable;
    }

    @Override
    long delayMillis(long delayMillis, boolean whilePaused) {
        if (mCurrentStep == INVALID_STEP) {
            return super.delayMillis(delayMillis, whilePaused);
        } else {
            // Runs after refreshable has stored the upcoming step, so the hook picks that step's
            // delay; a negative result raises IllegalStateException.
            long delayMillisOfNext = delayMillis(mCurrentStep, delayMillis);
            if (delayMillisOfNext >= 0) {
                return super.delayMillis(delayMillisOfNext, whilePaused);
            } else {
                throw new IllegalStateException("Delay must be positive.");
            }
        }
    }

    /**
     * By default every step uses the delay given to step or refresh.
     */
    protected long delayMillis(int step, long delayMillis) {
        return delayMillis;
    }
}
