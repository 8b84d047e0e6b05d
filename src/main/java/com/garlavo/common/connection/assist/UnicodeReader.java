package com.garlavo.common.connection.assist;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

/**
 * 检测文件编码，能够判断的编码包括：UTF-8, UTF16-BE, UTF16-LE, UTF32-BE, UTF32-LE.
 *
 * @see InputStreamReader
 */
public final class UnicodeReader implements Closeable {

    private final static int BOM_SIZE = 4;
    private final static BOM[] BOMS_SEQUENCE = {
        BOM.UTF_8, BOM.UTF_32BE, BOM.UTF_32LE, BOM.UTF_16BE, BOM.UTF_16LE };

    private final PushbackInputStream mPBInputStream;
    private final String mDefaultEncoding;

    private InputStreamReader mInputStreamReader;

    public UnicodeReader(InputStream in, String defaultEncoding) {
        // The pushback buffer holds BOM_SIZE bytes, enough to return every byte read while probing
        // for a BOM.
        mPBInputStream = new PushbackInputStream(in, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
    }

    /**
     * Read a single character.
     *
     * @return The character read, or -1 if the end of the stream has been reached
     * @throws IOException
     */
    public int read() throws IOException {
        initialize();
        return mInputStreamReader.read();
    }

    /**
     * Read characters into an array. I/O errors are rethrown unchecked.
     *
     * @param buffer
     * @return The number of characters read, or -1 if the end of the stream has been reached
     */
    public int read(char[] buffer) {
        try {
            initialize();
            return mInputStreamReader.read(buffer);
        } catch (IOException e) {
            // The unchecked cast lets the original IOException propagate without being declared.
            throw UnicodeReader.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Read characters into a portion of an array.
     *
     * @param cbuf
     *            Destination buffer
     * @param off
     *            Offset at which to start storing characters
     * @param len
     *            Maximum number of characters to read
     * @return The number of characters read, or -1 if the end of the stream has been reached
     * @throws IOException
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        initialize();
        return mInputStreamReader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        // Closing the reader also closes the pushback stream. Before the first read only the
        // stream exists.
        if (mInputStreamReader != null) mInputStreamReader.close();
        else mPBInputStream.close();
    }

    /**
     * Runs only on the first read. It reads up to four bytes, drops a recognised BOM and pushes
     * the rest back, so the reader starts at the first content byte.
     */
    private void initialize() throws IOException {

        if (mInputStreamReader == null) {

            byte bom[] = new byte[BOM_SIZE];
            // On an empty stream size is -1 and no BOM can match. unread then stays below 1, so
            // nothing is pushed back.
            int size = mPBInputStream.read(bom, 0, bom.length);
            int unread = size;
            String encoding = mDefaultEncoding;

            // BOMs are tried in BOMS_SEQUENCE order, where the 32-bit ones come before the 16-bit
            // ones, and the first prefix match wins.
            for (BOM tmpBOM : BOMS_SEQUENCE) {
                int matchCount = tmpBOM.match(bom, size);
                if (matchCount > 0) {
                    unread = size - matchCount;
                    // If the encoding is unsupported, its BOM bytes are still dropped and the
                    // default encoding is used.
                    if (tmpBOM.isSupported) encoding = tmpBOM.encoding;
                    break;
                }
            }

            // Example: a UTF-8 BOM with four bytes read leaves unread at 1, so only bom[3] is
            // pushed back.
            if (unread > 0) mPBInputStream.unread(bom, (size - unread), unread);
            // With no BOM encoding and a null default, the platform default charset is used.
            if (encoding == null) mInputStreamReader = new InputStreamReader(mPBInputStream);
            else {
                mInputStreamReader = new InputStreamReader(mPBInputStream, encoding);
            }
        }
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public enum BOM {

        UTF_8("UTF-8",
            (byte) 0xef, (byte) 0xbb, (byte) 0xbf),
        UTF_16BE("UTF-16BE",
            (byte) 0xfe, (byte) 0xff),
        UTF_16LE("UTF-16LE",
            (byte) 0xff, (byte) 0xfe),
        UTF_32BE("UTF_32BE",
            (byte) 0x00, (byte) 0x00, (byte) 0xfe, (byte) 0xff),
        UTF_32LE("UTF-32LE",
            (byte) 0xff, (byte) 0xfe, (byte) 0x00, (byte) 0x00);

        public final boolean isSupported;
        public final String encoding;
        protected final byte[] bytes;

        private BOM(String encoding, byte... bom) {
            this.isSupported = isSupported(encoding);
            this.encoding = encoding;
            bytes = bom;
        }

        /**
         * Returns the BOM length when data starts with it, else -1. Fewer bytes read than the BOM
         * length never match.
         */
        public int match(byte[] data, int size) {
            int bomSize = bytes.length;
            if (size < bomSize) return -1;

            for (int i = 0; i < bomSize; i++) {
                if (data[i] != bytes[i]) return -1;
            }
            return bomSize;
        }

        private static boolean isSupported(String charsetName) {
            boolean isSupported = false;
            try {
                isSupported = Charset.isSupported(charsetName);
            } catch (RuntimeException ignored) {
            }
            return isSupported;
        }
    }
}
