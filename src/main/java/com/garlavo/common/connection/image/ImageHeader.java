/*
 * Encodes and decodes a fixed 12-byte prefix: an int version followed by a long last-modified
 * value, in ByteBuffer's default big-endian order. array() builds the bytes that update() writes
 * over the start of a file and that write() sends to a stream. read() parses them back from a
 * stream, and skipImageHeader() passes over them to reach the data that follows. Both stream paths
 * mark the position just after the header when the stream supports marking.
 */
package com.garlavo.common.connection.image;

import com.garlavo.common.connection.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ImageHeader {

    /**
     * Four bytes for the int version plus eight for the long lastModified.
     */
    public static final int SIZE = 12;

    public final int version;
    public final long lastModified;

    public ImageHeader(final int version, final long lastModified) {
        this.version = version;
        this.lastModified = lastModified;
    }

    public byte[] array() {
        final ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.putInt(version);
        buffer.putLong(lastModified);
        return buffer.array();
    }

    /**
     * The file is opened in read-write mode and written at offset 0, so only the first 12 bytes of
     * an existing file are replaced and the rest is left as is.
     */
    public void update(final File file) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.write(array());
        } finally {
            FileUtil.closeQuietly(raf);
        }
    }

    public void write(final OutputStream outputStream) throws IOException {
        outputStream.write(array());
    }

    public static ImageHeader read(final InputStream inputStream) throws IOException {
        // Read image header raw data from given input stream.
        final byte[] raw = new byte[SIZE];
        int offset = 0;
        // A single read may return fewer bytes than asked, so reading repeats until 12 bytes
        // arrive. On end of stream the unread tail of raw stays zero; a 4-byte stream, for
        // example, yields lastModified 0.
        while (offset < SIZE) {
            final int count = inputStream.read(raw, offset, SIZE - offset);
            if (count < 0) {
                break;
            }
            offset += count;
        }

        // Mark the next available position.
        if (inputStream.markSupported()) {
            inputStream.mark(0);
        }

        final ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.put(raw);
        ((Buffer) buffer).rewind();

        final int version = buffer.getInt();
        final long lastModified = buffer.getLong();

        return new ImageHeader(version, lastModified);
    }

    public static void skipImageHeader(final InputStream inputStream) throws IOException {
        long remaining = SIZE;
        while (remaining > 0) {
            // skip may return 0 without being at the end, so reading one byte tells end of stream
            // (-1) apart from a stall and still advances by one.
            final long skipped = inputStream.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
            } else if (inputStream.read() < 0) {
                break;
            } else {
                remaining--;
            }
        }

        // Mark the next available position.
        if (inputStream.markSupported()) {
            inputStream.mark(0);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("version(").append(version).append("), ");
        builder.append("lastModified(").append(lastModified).append(")");
        return builder.toString();
    }

}
