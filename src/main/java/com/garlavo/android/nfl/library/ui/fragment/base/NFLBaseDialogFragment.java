/*
 * A dialog fragment that ties two task contexts, one for general tasks and one for image loads, to
 * its own lifecycle, so work started through it follows the fragment's state. onActivityCreated
 * creates both contexts. onStart and onStop start and stop only the image context, while onResume,
 * onPause and hide/show resume and pause both. onDestroy destroys both, and the paused and
 * destroyed flags mirror these transitions for callers. The fetch helpers build image tasks bound
 * to the image context and hand them to the themed, temporary or persistent fetcher, and BaseTask
 * binds tasks to the general context by default.
 */
package com.garlavo.android.nfl.library.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public class NFLBaseDialogFragment extends DialogFragment {
    private boolean mPaused;
    private boolean mDestroyed;

    private final TaskContext mTaskContext;

    private final ImageTaskContext mImageTaskContext;

    public NFLBaseDialogFragment() {
        // Both flags start true, so a fragment that has not yet reached onActivityCreated and
        // onResume reports itself as destroyed and paused.
        mPaused = true;
        mDestroyed = true;

        // The contexts are final and built once here; the lifecycle callbacks below then drive
        // them through create, resume, pause and destroy.
        mTaskContext = new TaskContext();
        mImageTaskContext = new ImageTaskContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is cleared before the contexts are created, so isDestroyed stays false from
        // here until onDestroy.
        mDestroyed = false;

        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;

        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // The contexts are paused before super.onPause, the reverse of the order in onResume.
        mTaskContext.pause();
        mImageTaskContext.pause();

        mPaused = true;

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding acts as a pause outside the lifecycle: the image context is hidden rather than
        // paused, the general context is paused and the paused flag is set, and showing undoes all
        // three.
        if (hidden) {
            mImageTaskContext.hide();

            mTaskContext.pause();

            mPaused = true;
        } else {
            mImageTaskContext.show();

            mTaskContext.resume();

            mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        // The contexts are torn down before super.onDestroy, and the flag is set afterwards, so
        // isDestroyed turns true only once both are destroyed.
        mTaskContext.destroy();
        mImageTaskContext.destroy();

        mDestroyed = true;

        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    /**
     * Returns a task bound to the image context, for callers that fill it in themselves before
     * passing it to one of the fetch methods below.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    /**
     * The url/view overloads build a task on the image context and delegate to the task overload
     * above; the longer form also passes a progress bar and a default resource into the task.
     */
    public void fetchThemedImage(String url, View view) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchThemedImage(String url, View view, ProgressBar progressBar, int defRes) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defRes));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View view) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(String url, View view, ProgressBar progressBar, int defRes) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defRes));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View view) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view, ProgressBar progressBar, int defRes) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defRes));
    }

    /**
     * The no-argument constructor binds the task to the enclosing fragment's general context, so
     * the task follows that context's lifecycle; the other constructor lets a caller supply a
     * different context.
     */
    public abstract class BaseTask<Result> extends Task<Result> {
        public BaseTask() {
            super(NFLBaseDialogFragment.this.mTaskContext);
        }

        public BaseTask(TaskContext taskCtx) {
            super(taskCtx);
        }
    }
}
