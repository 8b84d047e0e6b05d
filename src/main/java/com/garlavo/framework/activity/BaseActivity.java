/*
 * Base activity that ties a TaskContext and an ImageTaskContext to the activity lifecycle, and
 * offers helpers to load images into views. Each lifecycle callback forwards to the matching
 * context method. Image tasks are built bound to mImageTaskContext, then passed to one of three
 * ImageFetcher instances: themed, temporary or persistent. It also has BaseApplication restore its
 * state on creation and back it up along with the instance state.
 */
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.BaseApplication;

public abstract class BaseActivity extends FragmentActivity {

    private final TaskContext mTaskContext = new TaskContext();

    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Runs before super.onCreate, so application state is back in place before
        // FragmentActivity recreates any saved fragments. The bundle is null on a fresh start.
        getBaseApplication().restoreIfNeeded( savedInstanceState );
        mTaskContext.create();
        mImageTaskContext.create();
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Writes application state into the same bundle that onCreate later passes to
        // restoreIfNeeded().
        getBaseApplication().backup( outState );
    }

    /**
     * Throws ClassCastException unless the running Application is a BaseApplication.
     */
    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    protected void onPause() {
        // Both contexts pause before super.onPause. On stop and destroy, they are likewise shut
        // down before the superclass call.
        mTaskContext.pause();
        mImageTaskContext.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mImageTaskContext.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    /**
     * Inner class, so each task holds its activity. The no-argument constructor binds the task to
     * this activity's TaskContext, so it follows that context's pause, resume and destroy.
     */
    protected abstract class BaseTask <Result> extends Task <Result> {

        public BaseTask() {
            super( mTaskContext );
        }

        public BaseTask( TaskContext context ) {
            super( context );
        }
    }

    /**
     * Tasks obtained here are bound to this activity's image context, like those the fetch helpers
     * build.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain( mImageTaskContext );
    }

    /**
     * Each fetcher has three forms. It accepts a prepared ImageTask, a url and target view, or
     * those plus a progress bar and an imageFailId.
     */
    public void fetchThemedImage( ImageTask imageTask ) {
        ImageFetcher.getThemedFetcher().execute( imageTask );
    }

    public void fetchThemedImage( String url, View view ) {
        fetchThemedImage( ImageTask.obtain( mImageTaskContext, url, view ) );
    }

    public void fetchThemedImage( String url, View view, ProgressBar progressBar, int imageFailId ) {
        fetchThemedImage(
                ImageTask.obtain(
                        mImageTaskContext, url, view, progressBar, imageFailId
                )
        );
    }

    public void fetchTemporaryImage( ImageTask imageTask ) {
        ImageFetcher.getTemporaryFetcher().execute( imageTask );
    }

    public void fetchTemporaryImage( String url, View view ) {
        fetchTemporaryImage( ImageTask.obtain( mImageTaskContext, url, view ) );
    }

    public void fetchTemporaryImage( String url, View view, ProgressBar progressBar, int imageFailId ) {
        fetchTemporaryImage(
                ImageTask.obtain( mImageTaskContext, url, view, progressBar, imageFailId )
        );
    }

    public void fetchPersistentImage( ImageTask imageTask ) {
        ImageFetcher.getPersistentFetcher().execute( imageTask );
    }

    public void fetchPersistentImage( String url, View view ) {
        fetchPersistentImage( ImageTask.obtain( mImageTaskContext, url, view ) );
    }

    public void fetchPersistentImage( String url, View view, ProgressBar progressBar, int imageFailId ) {
        fetchPersistentImage(
                ImageTask.obtain( mImageTaskContext, url, view, progressBar, imageFailId )
        );
    }
}
