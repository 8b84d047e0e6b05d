package com.garlavo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public abstract class BaseFragment extends Fragment {

    /**
     * Both flags start true, so before onActivityCreated and onResume run the fragment reports
     * itself as paused and destroyed.
     */
    private boolean mPaused = true;

    private boolean mDestroyed = true;

    private final TaskContext mTaskContext = new TaskContext();

    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    /**
     * The task and image contexts are created here rather than in onCreate, and mDestroyed turns
     * false at the same point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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

    /**
     * The contexts are paused before super.onPause(), the reverse of onResume, which resumes them
     * after super.
     */
    @Override
    public void onPause() {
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

    /**
     * Hiding pauses tasks and hides images without any pause callback, and showing resumes both.
     * isPaused follows the hidden state as well, so a hidden fragment reads as paused.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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

    /**
     * The contexts are torn down before super.onDestroy(), the same order as onPause.
     */
    @Override
    public void onDestroy() {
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

    /**
     * This is an inner, non-static class. The no-argument constructor binds the task to the
     * enclosing fragment's mTaskContext, so it is subject to that fragment's pause, resume and
     * destroy calls. Pass another TaskContext to bind it elsewhere.
     */
    public abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(TaskContext taskContext) {
            super(taskContext);
        }
    }

    /* Image fetching helpers */

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    /**
     * The task is bound to this fragment's image context, as in every String overload below.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * Fetch the image with the themed fetcher.
     *
     * @param imageTask the {@link com.garlavo.common.connection.image.ImageTask ImageTask} that describes the task.
     */
    public void fetchThemedImage(ImageTask imageTask) {
        // The three fetch families differ only in which ImageFetcher runs the task: themed,
        // temporary or persistent.
        ImageFetcher.getThemedFetcher().execute(imageTask);
    }

    /**
     * Fetch the image with the themed fetcher.
     *
     * @param source    the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container the view that receives the image.
     */
    public void fetchThemedImage(String source, View container) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, source,
                container));
    }

    /**
     * Fetch the image with the themed fetcher.
     *
     * @param source     the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container  the view that receives the image.
     * @param loading    the progress bar shown while loading.
     * @param loadFailed the value passed to the task for a failed load.
     */
    public void fetchThemedImage(String source, View container,
                                 ProgressBar loading, int loadFailed) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, source,
                container, loading, loadFailed));
    }

    /**
     * Fetch the image with the temporary fetcher.
     *
     * @param imageTask the {@link com.garlavo.common.connection.image.ImageTask ImageTask} that describes the task.
     */
    public void fetchTemporaryImage(ImageTask imageTask) {
        ImageFetcher.getTemporaryFetcher().execute(imageTask);
    }

    /**
     * Fetch the image with the temporary fetcher.
     *
     * @param source    the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container the view that receives the image.
     */
    public void fetchTemporaryImage(String source, View container) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, source,
                container));
    }

    /**
     * Fetch the image with the temporary fetcher.
     *
     * @param source     the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container  the view that receives the image.
     * @param loading    the progress bar shown while loading.
     * @param loadFailed the value passed to the task for a failed load.
     */
    public void fetchTemporaryImage(String source, View container,
                                    ProgressBar loading, int loadFailed) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, source,
                container, loading, loadFailed));
    }

    /**
     * Fetch the image with the persistent fetcher.
     *
     * @param imageTask the {@link com.garlavo.common.connection.image.ImageTask ImageTask} that describes the task.
     */
    public void fetchPersistentImage(ImageTask imageTask) {
        ImageFetcher.getPersistentFetcher().execute(imageTask);
    }

    /**
     * Fetch the image with the persistent fetcher.
     *
     * @param source    the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container the view that receives the image.
     */
    public void fetchPersistentImage(String source, View container) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, source,
                container));
    }

    /**
     * Fetch the image with the persistent fetcher.
     *
     * @param source     the image source, e.g. "http://www.google.com/#/logo.png" or "drawable:o12".
     * @param container  the view that receives the image.
     * @param loading    the progress bar shown while loading.
     * @param loadFailed the value passed to the task for a failed load.
     */
    public void fetchPersistentImage(String source, View container,
                                     ProgressBar loading, int loadFailed) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, source,
                container, loading, loadFailed));
    }
}
