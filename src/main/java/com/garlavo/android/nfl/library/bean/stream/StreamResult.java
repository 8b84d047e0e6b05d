/*
 * Every field starts as null or false, so a streamUrl that was never set reads as null.
 */
package com.garlavo.android.nfl.library.bean.stream;

import com.garlavo.common.component.task.TaskError;

/**
 * Filled in place by a StreamRequest: the stream URL, whether the request was refused for the
 * user's location, and the error of a failed load.
 */
public class StreamResult {
    public String streamUrl;
    public boolean isGeoBlackout;
    public TaskError taskError;
}
