/*
 * Downloads the body of one URL into a file on an AsyncTask worker thread and reports back to a
 * BaseDownloadTask on the UI thread. doInBackground opens the connection and publishes the content
 * length as an ON_START pair. It then copies the stream in mBufferSize chunks, publishing a
 * cumulative percentage after each chunk as an ON_UPDATE pair, which onProgressUpdate turns into
 * onStart or onUpdated calls. The Integer result is null on success and an error code otherwise,
 * and onPostExecute routes it to onSuccess or onError; a cancelled task goes to onCancelled
 * instead.
 */
package com.garlavo.theme.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadInnerTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Command codes sent as the first element of each publishProgress pair, so onProgressUpdate
     * can tell a start event from a progress event.
     */
    private final static int ON_START = 10;
    private final static int ON_UPDATE = 12;

    private BaseDownloadTask mBaseTask;

    private File mOutputFile;
    private URL mUrl;

    /**
     * dataLength is the running byte total added up by inUpdated; sumLength is the length reported
     * by HttpURLConnection.getContentLength, which is -1 when the server sends none.
     */
    private int dataLength;
    private int sumLength;

    private int mBufferSize = 1024 * 1;

    /**
     * @return the BufferSize
     */
    public int getBufferSize() {
        return mBufferSize;
    }

    /**
     * @param bufferSize the BufferSize to set
     */
    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    public DownloadInnerTask(BaseDownloadTask mainTask, File file, URL url) {
        mBaseTask = mainTask;
        mOutputFile = file;
        mUrl = url;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress always arrives as a (command, value) pair; shorter arrays are ignored, as is
        // every event when there is no callback target.
        if (values.length >= 2 && mBaseTask != null) {
            int cmd = values[0];
            int data = values[1];
            switch (cmd) {
                case ON_START:
                    mBaseTask.onStart(data);
                    break;
                case ON_UPDATE:
                    mBaseTask.onUpdated(data);
                    break;
                default:
                    // do nothing.
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        HttpURLConnection httpConn;
        InputStream inputStream;
        FileOutputStream outStream = null;
        try {

            httpConn = (HttpURLConnection) mUrl.openConnection();
            inStart(httpConn.getContentLength());

            if (httpConn == null) {
                return null;
            }
            inputStream = httpConn.getInputStream();
        } catch (Exception e) {
            // Any failure while connecting or opening the input stream ends the task with code 105
            // before the output file is opened.
            return Integer.valueOf(105);
        }
        try {
            outStream = new FileOutputStream(mOutputFile);

            // One buffer of mBufferSize bytes is reused for every read, and each chunk's byte
            // count feeds inUpdated.
            byte[] buffer = new byte[mBufferSize];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
                inUpdated(count);
            }
            outStream.flush();
        } catch (FileNotFoundException fileException) {
            // A file that cannot be opened and a read or write failure both map to the same code
            // 104.
            return Integer.valueOf(104);
        } catch (IOException ioException) {
            return Integer.valueOf(104);
        } finally {
            // Closing happens in finally, so the streams and connection are released after success
            // and after either error return; failures while closing are swallowed.
            try {
                if (outStream != null)
                    outStream.close();
                if (inputStream != null)
                    inputStream.close();
                if (httpConn != null)
                    httpConn.disconnect();
            } catch (Exception e) {
                // do nothing.
            }
        }
        return null;
    }

    private void inStart(int size) {
        sumLength = size;
        publishProgress(ON_START, size);
    }

    private void inUpdated(int size) {
        dataLength += size;
        int percent = 0;
        if (sumLength != 0)
            percent = (int) ((dataLength + 0.0f) / (sumLength + 0.0f) * 100);
        publishProgress(ON_UPDATE, percent);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mBaseTask != null) {
            // A null result is the success signal from doInBackground; any non-null value is the
            // error code.
            if (result == null) {
                mBaseTask.onSuccess(mOutputFile);
            } else {
                mBaseTask.onError(result);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mBaseTask != null) {
            mBaseTask.onCancelled(null);
        }
    }
}
