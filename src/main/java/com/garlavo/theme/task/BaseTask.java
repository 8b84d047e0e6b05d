/*
 * Sets the lifecycle contract for background jobs. execute and cancel drive a job and isRunning
 * reports on it. The protected callbacks report its start, error, success or cancellation;
 * onCancelled takes Void, so its argument can only be null.
 */
package com.garlavo.theme.task;

/**
 * A background job of the skin module. S is what onStart receives, R what onSuccess receives;
 * onError gets the job's error code.
 */
public abstract class BaseTask<S, R> {

    public abstract void execute();

    public abstract void cancel();

    public abstract boolean isRunning();

    protected abstract void onStart(S input);

    protected abstract void onError(Integer errorCode);

    protected abstract void onSuccess(R output);

    protected abstract void onCancelled(Void input);
}
