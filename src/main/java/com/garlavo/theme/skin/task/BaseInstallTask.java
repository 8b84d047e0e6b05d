package com.garlavo.theme.skin.task;

import com.garlavo.theme.task.BaseTask;

/**
 * A skin install: it starts and ends with nothing to hand on, or with an error code.
 */
public abstract class BaseInstallTask extends BaseTask<Void, Void>
{
}
