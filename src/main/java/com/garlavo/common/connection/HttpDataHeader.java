/*
 * Stores cache metadata (content length, charset, last-modified and e-tag values) as a
 * length-prefixed binary block ahead of cached content, and reads or skips that block again. write
 * lays out an int length, a long, then three strings each preceded by an int length. read and
 * skipHeader both consume the leading length through readHeaderLength before touching the rest, so
 * the stream must be positioned at the start of a block.
 */
package com.garlavo.common.connection;

import com.garlavo.common.connection.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A collection of values to store in or retrieve from the cache.
 *
 */
public final class HttpDataHeader {
    public static final int VERSION = 0;

    /**
     * -1 marks an unknown length, and read leaves it there when the stored length is zero or
     * negative.
     */
    public long contentLength = -1;
    public String charset = null;
    public String lastModified = null;
    public String eTag = null;

    @Override
    public String toString() {
        return new StringBuilder(64)
                .append("content length(").append(contentLength).append(")")
                .append(", charset(").append(charset).append(")")
                .append(", last modified(").append(lastModified).append(")")
                .append(", e-tag(").append(eTag).append(")")
                .toString();
    }

    /**
     * Writes a {@link com.garlavo.common.connection.HttpDataHeader} to an output stream.
     *
     * @param os The {@link OutputStream} to write to.
     * @throws IOException if failed to write the data.
     */
    public void write(OutputStream os) throws IOException {
        int charsetLength = ByteBufferUtil.bytesLength(charset);
        int lastModifiedLength = ByteBufferUtil.bytesLength(lastModified);
        int eTagLength = ByteBufferUtil.bytesLength(eTag);
        // The length counts the leading int itself, and the array gets 4 more bytes, so a reader
        // that takes the 4-byte prefix and then headerLength bytes ends exactly at the array's
        // end. Example: string lengths 5, 29 and 10 give 68, written as 72 bytes.
        int headerLength = 4 + 8 + 4 + charsetLength + 4 + lastModifiedLength + 4 + eTagLength;
        byte[] bytes = new byte[headerLength + 4];
        // Each write call returns the offset just past what it wrote, so the nesting writes the
        // fields in order from the innermost call outwards.
        ByteBufferUtil.writeString(bytes, ByteBufferUtil.writeInt(bytes, ByteBufferUtil.writeString(bytes, ByteBufferUtil.writeInt(bytes, ByteBufferUtil.writeString(bytes, ByteBufferUtil.writeInt(bytes, ByteBufferUtil.writeLong(bytes, ByteBufferUtil.writeInt(bytes, 0, headerLength), contentLength), charsetLength), charset), lastModifiedLength), lastModified), eTagLength), eTag);
        os.write(bytes);
    }

    public static HttpDataHeader read(InputStream is) throws IOException {
        HttpDataHeader ret = new HttpDataHeader();
        int bytesLength = readHeaderLength(is);
        if (bytesLength > 0) {
            byte[] bytes = new byte[bytesLength];
            is.read(bytes);
            bytesLength = 0;
            if (is.markSupported()) {
                is.mark(0);
            }
            // A one-element array lets readLong, readInt and readString advance one shared offset.
            int[] pos = {bytesLength};
            ret.contentLength = ByteBufferUtil.readLong(bytes, pos);
            ret.charset = ByteBufferUtil.readString(bytes, pos, ByteBufferUtil.readInt(bytes, pos));
            ret.lastModified = ByteBufferUtil.readString(bytes, pos, ByteBufferUtil.readInt(bytes, pos));
            ret.eTag = ByteBufferUtil.readString(bytes, pos, ByteBufferUtil.readInt(bytes, pos));
        }
        return ret;
    }

    public static void skipHeader(InputStream is) throws IOException {
        int length = readHeaderLength(is);
        if (length > 0) {
            is.skip(length);
            if (is.markSupported()) {
                is.mark(0);
            }
        }
    }

    private static int readHeaderLength(InputStream is) throws IOException {
        byte[] bytes = new byte[4];
        is.read(bytes);
        return ByteBufferUtil.readInt(bytes, 0);
    }
}
