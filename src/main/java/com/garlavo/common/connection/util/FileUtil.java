/*
 * Two static stream helpers: a close that never throws, suited to finally blocks, and a buffered
 * copy that leaves both streams open for the caller.
 */
package com.garlavo.common.connection.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class FileUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Closes the stream, ignoring a null stream and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the input to the output until the input ends; neither is closed.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // read returns -1 only at the end, and only the bytes actually read are written. For
        // example, 20000 bytes read in full chunks are written as 8192, 8192 and then 3616.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }
}
