/*
 * Wraps an input stream so that skip keeps going until the requested count is reached or the
 * stream ends, rather than returning early when the wrapped stream skips nothing.
 */
package com.garlavo.common.connection.assist;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream
{
    public FlushedInputStream(InputStream inputStream)
    {
        super(inputStream);
    }

    @Override
    public synchronized void reset() throws java.io.IOException
    {
        super.reset();
    }

    @Override
    public long skip(long n) throws IOException
    {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n)
        {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip does not mean end of stream, so one byte is read to tell the two apart;
            // -1 stops the loop and the partial total is returned.
            if (bytesSkipped == 0L)
            {
                int b = read();
                if (b < 0)
                {
                    break; // we reached EOF
                }
                else
                {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
