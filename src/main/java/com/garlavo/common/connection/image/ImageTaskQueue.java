/*
 * Holds pending ImageTasks in a singly linked list kept in ascending when order, shared between
 * producers and worker threads through this object's monitor. enqueue inserts a task and wakes one
 * waiter, and dequeue blocks until seek finds a task. seek asks each task's context for its state:
 * it drops tasks whose context reports 0, prefers a context reporting 3, and otherwise falls back
 * to one reporting 2. The chosen context then picks among its own tasks through prior. remove and
 * clear recycle the tasks they drop.
 */
package com.garlavo.common.connection.image;

class ImageTaskQueue {

    /**
     * Head and tail of the list; both are null when it is empty, and the tail's next is kept null.
     */
    private ImageTask mHeader;
    private ImageTask mTailer;

    /**
     * Loops because wait can return without a usable task, after poke or a spurious wakeup; seek
     * runs again under the lock each time, and an interrupt during wait propagates.
     */
    ImageTask dequeue() throws InterruptedException {
        for (;;) {
            synchronized (this) {
                ImageTask task = seek();
                if (task != null) {
                    return task;
                }
                wait();
            }
        }
    }

    /**
     * Example: with when values 1, 3, 5, enqueuing 4 finds the tail later than 4, walks past 1 and
     * 3, stops at 5 and links 4 between 3 and 5. A when no earlier than the tail's is simply
     * appended.
     */
    void enqueue(ImageTask task) {
        synchronized (this) {
            ImageTask t1 = mHeader;
            ImageTask t2 = mTailer;
            if (t1 == null) {
                mHeader = mTailer = task;
                task.next = null;
            } else if (t2.when > task.when) {
                long when = task.when;
                ImageTask next = t1;
                ImageTask prev = null;
                // Stops at the first node with a later when, so tasks with equal when stay in
                // arrival order.
                while (next.when <= when && next.next != null) {
                    prev = next;
                    next = next.next;
                }
                task.next = next;
                if (prev == null) {
                    mHeader = task;
                } else {
                    prev.next = task;
                }
                if (next == null) {
                    mTailer = task;
                }
            } else {
                mTailer = task;
                t2.next = task;
                task.next = null;
            }
            // Wakes a single waiting dequeue.
            notify();
        }
    }

    /**
     * Unlinks and recycles every task whose context is this one; other tasks keep their order.
     */
    void remove(ImageTaskContext context) {
        synchronized (this) {
            ImageTask header = mHeader;
            if (header == null) {
                return;
            }
            // removed tracks the last kept node; it becomes the new tail, or null when nothing
            // remains.
            ImageTask removed = null;
            ImageTask traversal = header;
            ImageTask next;
            do {
                next = traversal.next;
                if (traversal.context == context) {
                    if (removed == null) {
                        header = next;
                    } else {
                        removed.next = next;
                    }
                    traversal.next = null;
                    traversal.recycle();
                } else {
                    removed = traversal;
                }
                traversal = next;
            } while (next != null);
            mHeader = header;
            mTailer = removed;
        }
    }

    /**
     * Recycles every queued task and empties the list without waking waiters.
     */
    void clear() {
        synchronized (this) {
            ImageTask traversal = mHeader;
            while (traversal != null) {
                ImageTask next = traversal.next;
                traversal.recycle();
                traversal = next;
            }
            mHeader = mTailer = null;
        }
    }

    /**
     * Wakes one waiting dequeue so that it runs seek again without a new task being added.
     */
    void poke() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Must be called while holding this object's monitor. It may unlink and recycle tasks while
     * scanning, and returns null when nothing is ready.
     */
    private ImageTask seek() {
        ImageTask header = mHeader;
        if (header == null) {
            return null;
        }
        ImageTask delayed = null;
        ImageTask delayedParent = null;
        ImageTask parent = null;
        ImageTask next;
        do {
            ImageTaskContext context = header.context;
            if (context == null) {
                // A task without a context is taken at once, wherever it sits.
                return extract(parent, header);
            }
            int state = context.state();
            switch (state) {
                // State 0: the task is unlinked and recycled, and parent stays put so the scan
                // continues from the same predecessor.
                case 0:
                    next = header.next;
                    if (parent == null) mHeader = next;
                    else parent.next = next;
                    if (next == null) mTailer = parent;
                    header.recycle();
                    header.next = null;
                    header = next;
                    break;
                case 3:
                    return prior(parent, header, context);
                default:
                    // Records a state-2 task whenever its context differs from the one recorded
                    // last; for contexts A, B, A all in state 2, the second A task ends up
                    // recorded.
                    if (state == 2 && (delayed == null || delayed.context != context)) {
                        delayedParent = parent;
                        delayed = header;
                    }
                    next = header.next;
                    parent = header;
                    header = next;
                    break;
            }
        } while (header != null);
        // A state-3 context returns during the scan; only when none exists is the recorded state-2
        // task used.
        return delayed != null ? prior(delayedParent, delayed, delayed.context) : null;
    }

    /**
     * Walks from the given node to the end and extracts the first task of this context that the
     * context accepts through prior; if none is accepted, the starting node is extracted.
     */
    private ImageTask prior(ImageTask parent, ImageTask header, ImageTaskContext context) {
        ImageTask currentParent = parent;
        ImageTask current = header;
        while (true) {
            ImageTaskContext peer = current.context;
            if (peer == context && peer.prior(current)) {
                return extract(currentParent, current);
            }
            ImageTask next = current.next;
            if (next == null) {
                // No preferred task found: take the first one.
                return extract(parent, header);
            }
            currentParent = current;
            current = next;
        }
    }

    /**
     * Unlinks the node after parent, or the head when parent is null, fixing the tail when the
     * node was last and clearing its next link.
     */
    private ImageTask extract(ImageTask parent, ImageTask header) {
        ImageTask next = header.next;
        if (parent == null) {
            mHeader = next;
        } else {
            parent.next = next;
        }
        if (next == null) {
            mTailer = parent;
        }
        header.next = null;
        return header;
    }

}
