/*
 * Narrows BaseTask so that onStart takes an Integer and onSuccess a File, and adds two download
 * callbacks for subclasses to implement.
 */
package com.garlavo.theme.task;

import java.io.File;

/**
 * A download: onStart gets the total size, onUpdated the percent done, onSuccess the written
 * file.
 */
public abstract class BaseDownloadTask extends BaseTask<Integer, File> {

    /**
     * @return true to replace an existing file, false to stop the download.
     */
    public abstract boolean onFileExists(File file);

    public abstract void onUpdated(Integer percent);
}
