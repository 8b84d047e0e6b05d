/*
 * Each constructor sets one field and leaves the other null, so error is non-null only when the
 * error constructor was used.
 */
package com.garlavo.common.component.task;

/**
 * The outcome of one task pass: a result, or the error when there is none.
 */
class TaskResult<R> {

    final R result;

    final TaskError error;

    TaskResult(R result) {
        this.result = result;
        this.error = null;
    }

    TaskResult(TaskError error) {
        this.result = null;
        this.error = error;
    }
}
