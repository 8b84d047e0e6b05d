package com.garlavo.common.connection.image;

/**
 * Tracks the lifecycle state of the owner of image tasks (such as an Activity), so that
 * its fetching tasks can be held back, resumed or cancelled accordingly.
 * <p/>
 * A background context goes to the started state when created and does not poke the
 * fetcher on start, resume or show.
 */
public final class ImageTaskContext {
    /**
     * Order matters: INITIALIZING < CREATED < STARTED < RESUMED, and show() relies on it by
     * comparing with >.
     */
    static final byte CREATED = 1;
    static final byte STARTED = 2;
    static final byte RESUMED = 3;
    static final byte INITIALIZING = 0;
    private final boolean background;
    private byte state;
    private boolean hidden;

    /**
     * Default constructor that with default behaviors.
     */
    public ImageTaskContext() {
        this(false);
    }

    /**
     * Constructor with specific background flag setting.
     *
     * @param in
     *         True if the background context is needed, otherwise, set flag to false.
     */
    public ImageTaskContext(final boolean in) {
        background = in;
        state = INITIALIZING;
    }

    /**
     * Called once the on create callback is being performed.
     *
     * @return This context.
     */
    public ImageTaskContext create() {
        // A background context skips CREATED.
        if (background) {
            state = STARTED;
        } else {
            state = CREATED;
        }
        return this;
    }

    /**
     * Called once the on start callback is being performed.
     *
     * @return This context.
     */
    public ImageTaskContext start() {
        state = STARTED;
        if (!background) {
            // Wakes the fetchers so tasks held while only created can proceed.
            ImageFetcher.pokeAll();
        }
        return this;
    }

    /**
     * Called once the on resume callback is being performed.
     *
     * @return This context.
     */
    public ImageTaskContext resume() {
        final byte previous = state;
        state = RESUMED;
        if (!background) {
            // Only pokes when coming straight from CREATED; resuming after pause() (STARTED) does
            // not poke again.
            if (previous == CREATED) {
                ImageFetcher.pokeAll();
            }
        }
        return this;
    }

    /**
     * Called once the on pause callback is being performed.
     *
     * @return This context.
     */
    public ImageTaskContext pause() {
        // Pausing keeps the context started, not created.
        state = STARTED;
        return this;
    }

    /**
     * Called once the on stop callback is being performed.
     *
     * @return This context.
     */
    public ImageTaskContext stop() {
        if (background) {
            state = STARTED;
        } else {
            state = CREATED;
        }
        return this;
    }

    /**
     * Called once the owner is shown again.
     *
     * @return This context.
     */
    public ImageTaskContext show() {
        hidden = false;
        if (!background) {
            // Pokes only when started or resumed; a hidden or stopped owner is not woken.
            if (state > CREATED) {
                ImageFetcher.pokeAll();
            }
        }
        return this;
    }

    /**
     * Called once the owner is hidden.
     *
     * @return This context.
     */
    public ImageTaskContext hide() {
        hidden = true;
        return this;
    }

    /**
     * Called once the on destroy callback is being performed; cancels all tasks of this context.
     *
     * @return This context.
     */
    public ImageTaskContext destroy() {
        // State is reset before cancelling this context's tasks.
        state = INITIALIZING;
        ImageFetcher.cancelAll(this);
        return this;
    }

    /**
     * Called by runtime while being requested to process the task.
     *
     * @param task
     *         The task to be processed.
     *
     * @return True if the runtime allows to process this task, otherwise false.
     */
    protected boolean prior(final ImageTask task) {
        // Always allows the task.
        return true;
    }

    /**
     * Returns the current state; a hidden context that is not initializing reports CREATED.
     */
    int state() {
        // A hidden owner is treated like a stopped one, while a destroyed context keeps reporting
        // INITIALIZING.
        if (hidden && state != INITIALIZING) {
            return CREATED;
        }
        return state;
    }

}
