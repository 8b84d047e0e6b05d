/*
 * Holds the lifecycle flags of a task owner, which tasks in this package can read, and the set of
 * refreshing tasks that destroy ends. The four lifecycle methods are meant to follow the owner's
 * matching callbacks.
 */
package com.garlavo.common.component.task;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tracks the lifecycle of the owner of tasks (such as an Activity): refreshing tasks wait while
 * it is paused and stop when it is destroyed.
 */
public class TaskContext {

    Handler handler;

    /**
     * Null until something in the package fills it; destroy checks for that.
     */
    HashSet<Task<?>> refreshingTasks;

    boolean destroyed;

    boolean paused;

    public void create() {
        // Only destroyed is cleared; paused keeps its last value.
        destroyed = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Destroys every refreshing task. Task.destroy() removes the task from the set, so this
     * iterates over a copy.
     */
    public void destroy() {
        destroyed = true;
        if (refreshingTasks != null) {
            for (Task<?> task : new ArrayList<Task<?>>(refreshingTasks)) {
                task.destroy();
            }
        }
    }
}
