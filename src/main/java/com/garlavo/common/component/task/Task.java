/*
 * Wraps one background load in an AsyncTask and can repeat it on a timer. A run calls onPreExecute
 * on the main thread, then doInBackground on a worker, then onPostExecute or onError; exceptions
 * and null or invalid results become a TaskError. When a refresh was requested and refreshable
 * agrees, a RefreshRunnable is posted on the shared TaskContext handler. That runnable reruns the
 * load, waits again while the context is paused, or stops once the context is destroyed.
 * TaskContext also holds the paused and destroyed flags and the set of tasks currently refreshing.
 */
package com.garlavo.common.component.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.HashSet;
import java.util.concurrent.Executor;

public abstract class Task<Result> {

    /**
     * Minimum wait in ms while the context is paused, so a zero-delay refresh does not repost
     * itself with no delay.
     */
    private static final int MIN_WAITING_DELAY = 100;

    private static TaskCompatImpl IMPL;

    static {
        // The SDK level picks the execution strategy once per process; only Honeycomb and later
        // use setExecutor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HoneycombTaskCompatImpl();
        } else {
            IMPL = new CommonTaskCompatImpl();
        }
    }

    private final TaskContext taskContext;

    private RefreshRunnable mRefreshRunnable;

    private InnerTask mCurrentTask;

    private Executor mExecutor;

    protected abstract boolean onPreExecute(boolean fromRefresh);

    protected abstract Result doInBackground() throws ConnectionException, NotFoundException, ParserException;

    protected abstract void onError(TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(Result result, boolean fromRefresh);

    public Task(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Core of the public refresh; the destroy flag lets subclasses that already reset their state
     * skip a second destroy.
     */
    void refresh(long delay, boolean backgroundRefreshable, boolean destroy) {
        if (destroy) destroy();
        // A negative delay is rejected; zero is allowed.
        if (delay >= 0) {
            // The handler is created lazily on the calling thread's looper, so the first refresh
            // for a context must run on a thread with a Looper.
            if (taskContext.handler == null) taskContext.handler = new Handler();
            if (taskContext.refreshingTasks == null) taskContext.refreshingTasks = new HashSet<>();
            taskContext.refreshingTasks.add(this);
            mRefreshRunnable = new RefreshRunnable(delay, backgroundRefreshable);
            // The first run starts immediately; the delay applies only between later runs.
            executeTask(false);
        } else {
            throw new IllegalArgumentException("Error delayMillis.");
        }
    }

    /**
     * Cancels both the pending refresh and the in-flight AsyncTask; destroyRefresh also removes
     * this task from the context's refreshing set.
     */
    void destroy(boolean destroyRefresh) {
        if (mRefreshRunnable != null) {
            mRefreshRunnable.destroy();
            mRefreshRunnable = null;
        }
        if (mCurrentTask != null) {
            // cancel(true) may interrupt the worker, and a cancelled AsyncTask does not deliver
            // onPostExecute.
            if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
        if (destroyRefresh && taskContext.refreshingTasks != null) {
            taskContext.refreshingTasks.remove(this);
        }
    }

    protected void executeTask(boolean fromRefresh) {
        // Each run uses a fresh InnerTask, because an AsyncTask can execute only once.
        IMPL.executeTask(mCurrentTask = new InnerTask(fromRefresh), mExecutor);
    }

    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    public boolean isTaskRunning() {
        // True from when the current run is started until it finishes.
        return (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    public void execute() {
        // Cancels any refresh sequence, so execute performs a single load.
        destroy();
        executeTask(false);
    }

    public void refresh(long delay) {
        refresh(delay, false);
    }

    public void refresh(long delay, boolean backgroundRefreshable) {
        refresh(delay, backgroundRefreshable, true);
    }

    public void destroy() {
        destroy(true);
    }

    /**
     * Returning false ends the sequence after one run, and the inner task then destroys the task.
     */
    protected boolean refreshable(Result result, TaskError error) {
        return false;
    }

    protected boolean validate(Result result) {
        return true;
    }

    long delayMillis(long delayMillis, boolean whilePaused) {
        // Example: a 0 ms delay while paused becomes 100 ms; 500 ms stays 500 ms.
        return whilePaused ? Math.max(delayMillis, MIN_WAITING_DELAY) : delayMillis;
    }

    private class InnerTask extends AsyncTask<Void, Void, TaskResult<Result>> {

        private boolean mFromRefresh;

        private InnerTask(boolean fromRefresh) {
            mFromRefresh = fromRefresh;
        }

        @Override
        protected void onPreExecute() {
            // A destroyed context or a false hook destroys the task, cancelling this run so no
            // result is delivered.
            if (taskContext.destroyed || !Task.this.onPreExecute(mFromRefresh)) {
                destroy();
            }
        }

        @Override
        protected TaskResult<Result> doInBackground(Void... params) {
            TaskResult<Result> taskResult;
            try {
                Result result = Task.this.doInBackground();
                // Null results and results that fail validate are both reported as DATA_NOT_FOUND,
                // so a non-null result in TaskResult always means success.
                if (result == null || !validate(result)) {
                    taskResult = new TaskResult<>(TaskError.DATA_NOT_FOUND);
                } else {
                    taskResult = new TaskResult<>(result);
                }
            } catch (NotFoundException e) {
                taskResult = new TaskResult<>(TaskError.DATA_NOT_FOUND);
            } catch (ConnectionException e) {
                taskResult = new TaskResult<>(TaskError.CONNECTION_ERROR);
            } catch (ParserException e) {
                taskResult = new TaskResult<>(TaskError.DATA_PARSE_ERROR);
            }
            return taskResult;
        }

        @Override
        protected void onPostExecute(TaskResult<Result> taskResult) {
            if (!taskContext.destroyed) {
                // A null result field marks an error outcome.
                if (taskResult.result != null) {
                    Task.this.onPostExecute(taskResult.result, mFromRefresh);
                } else {
                    Task.this.onError(taskResult.error, mFromRefresh);
                }
                // refreshable is consulted only when a refresh was requested; subclasses advance
                // their step inside it, so it must run before postExecute computes the delay.
                if (mRefreshRunnable != null && Task.this.refreshable(taskResult.result, taskResult.error)) {
                    mRefreshRunnable.postExecute(false);
                    return;
                }
            }
            // Reached when the context is destroyed or no further run is wanted; this clears the
            // runnable and removes the task from the refreshing set.
            destroy();
        }
    }

    private class RefreshRunnable implements Runnable {

        private final long delayMillis;

        private final boolean backgroundRefreshable;

        private RefreshRunnable(long delay, boolean backgroundRefreshable) {
            this.delayMillis = delay;
            this.backgroundRefreshable = backgroundRefreshable;
        }

        private void postExecute(boolean whilePaused) {
            if (taskContext.handler != null) {
                // Asks the outer task for the delay so subclasses can change it per step.
                final long delay = Task.this.delayMillis(this.delayMillis, whilePaused);
                taskContext.handler.postDelayed(this, delay);
            }
        }

        private void destroy() {
            if (taskContext.handler != null) taskContext.handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // A runnable replaced by a newer refresh, or outlived by its context, removes itself
            // and stops.
            if (taskContext.destroyed || mRefreshRunnable != this) {
                destroy();
            } else if (backgroundRefreshable || !taskContext.paused) {
                executeTask(true);
            } else {
                // When paused and not allowed to run in the background, it retries after at least
                // 100 ms until resumed.
                postExecute(true);
            }
        }
    }

    private interface TaskCompatImpl {

        void executeTask(AsyncTask<Void, Void, ?> task, Executor executor);
    }

    private static class HoneycombTaskCompatImpl implements TaskCompatImpl {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor) {
            // Falls back to the shared thread pool when no executor was set.
            task.executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    private static class CommonTaskCompatImpl implements TaskCompatImpl {

        @Override
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor) {
            // Before Honeycomb the executor argument is ignored and the default execute is used.
            task.execute((Void) null);
        }
    }
}
