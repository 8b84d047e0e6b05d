/*
 * Base for stream requests: each subclass holds the shared StreamContext and writes its outcome
 * into a caller-supplied StreamResult in loadResult.
 */
package com.garlavo.android.nfl.library.bean.stream;

import com.garlavo.common.connection.exception.NotFoundException;

public abstract class StreamRequest {
    public final StreamContext context;

    public StreamRequest(StreamContext context) {
        this.context = context;
    }

    public abstract void loadResult(StreamResult result) throws NotFoundException;
}
