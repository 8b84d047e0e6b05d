/*
 * Validates the settings of one download and then hands the transfer to a DownloadInnerTask,
 * taking its callbacks as the BaseDownloadTask. The URL, directory and file name are stored
 * separately, and the output file is rebuilt from directory and name whenever either changes.
 * execute marks the task running, and executeTask checks the URL, creates the directory, replaces
 * any existing file and creates an empty one before starting the inner task. Every terminal
 * callback clears isRunning. onError and onCancelled also delete the output file, except for error
 * 102.
 */
package com.garlavo.theme.task;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BaseDownloadTask {
    /**
     * Returned by checkPath and createFile when a step succeeds; any other value is an error code
     * that ends up in onError.
     */
    protected static final int S_NO_ERROR = 0;

    private boolean isRunning;

    private String mUrl;

    private File mDownloadPath;

    private String mFileName;

    private File mOutputFile;

    private DownloadInnerTask mInnerTask;

    private int mBufferSize = 1024;

    public DownloadTask(String url, File downloadPath, String saveFileName) {
        mUrl = url;
        mDownloadPath = downloadPath;
        mFileName = saveFileName;
        // The output file is only built when both directory and name are non-null, so the
        // no-argument constructor leaves it null.
        setOutputFile();
    }

    public DownloadTask() {
        this(null, null, null);
    }

    /**
     * 获取用于写入数据流的缓存大小,默认值1024字节.
     *
     * @return 用于写入数据流的缓存大小.
     */
    public int getBufferSize() {
        return mBufferSize;
    }

    /**
     * 设置用于写入数据流的缓存大小您必须根据需要来设置.
     *
     * @param bufferSize 用于写入数据流的缓存大小.
     */
    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    /**
     * 下载任务中的下载地址.
     *
     * @return 下载地址.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置下载地址.
     *
     * @param url 下载地址.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 下载文件存储的文件名.
     *
     * @return 下载文件名.
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * 设置下载文件存储的文件名.
     *
     * @param fileName 下载文件存储的文件名.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
        setOutputFile();
    }

    /**
     * 下载文件存放的路径.
     *
     * @return 下载文件存放的路径/目录.
     */
    public File getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * 设置下载文件存放的路径.
     *
     * @param path 下载后存放文件的目录.
     */
    public void setDownloadPath(File path) {
        mDownloadPath = path;
        setOutputFile();
    }

    /**
     * 获取下载文件的存放路径.
     */
    public File getOutputFile() {
        return mOutputFile;
    }

    /**
     * With directory skins and name a.zip on a '/' platform the result is skins/a.zip; if either
     * part is null the previous output file is kept as it was.
     */
    private void setOutputFile() {
        File path = getDownloadPath();
        if (path == null || getFileName() == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(path.getPath());
        builder.append(File.separator);
        builder.append(mFileName);
        String targetFileName = builder.toString();
        setOutputFile(new File(targetFileName));
    }

    /**
     * 设置目标文件路径.这将影响最终的下载文件存放位置.
     *
     * @param outputFile 下载后存储的文件.
     */
    public void setOutputFile(File outputFile) {
        mOutputFile = outputFile;
    }

    @Override
    public void execute() {
        isRunning = true;
        // A null URL fails at once with code 100, the same code checkURL reports for a malformed
        // URL.
        if (mUrl != null) {
            executeTask();
        } else {
            onError(Integer.valueOf(100));
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void cancel() {
        if (mInnerTask != null)
            mInnerTask.cancel(true);
    }

    /**
     * 默认实现的下载任务实现。
     */
    protected void executeTask() {
        URL url = checkURL();
        // When checkURL returns null it has already reported code 100, so nothing more is done
        // here.
        if (url != null) {

            int errorCode = checkPath();
            if (errorCode != S_NO_ERROR) {
                onError(Integer.valueOf(errorCode));
                return;
            }

            // Code 103 means no file name has been set.
            if (mFileName == null) {
                onError(Integer.valueOf(103));
                return;
            }
            // 如果文件已存在，询问.
            File outputFile = getOutputFile();
            // onFileExists decides whether an existing file may be replaced; a refusal ends with
            // 102, the one code for which onError leaves the file on disk.
            if (outputFile.exists()) {
                if (!onFileExists(outputFile)) {
                    onError(Integer.valueOf(102));
                    return;
                }
                deleteFile(outputFile);
            }
            errorCode = createFile(mOutputFile);
            if (errorCode == S_NO_ERROR) {
                runInnerTask(this, mOutputFile, url);
            } else {
                onError(Integer.valueOf(errorCode));
            }
        }
    }

    protected void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            // do nothing.
        }
    }

    private int createFile(File file) {
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                onError(Integer.valueOf(104));
                return 104;
            }
        }
        return S_NO_ERROR;
    }

    /**
     * executeTask passes this object as baseTask, so the inner task's results arrive at this
     * class's onStart, onUpdated, onSuccess, onError and onCancelled.
     */
    protected void runInnerTask(BaseDownloadTask baseTask, File outPutFile, URL url) {
        mInnerTask = getInnerTask(baseTask, outPutFile, url);
        mInnerTask.execute();
    }

    /**
     * Overridable factory, so subclasses can supply a different inner task.
     */
    protected DownloadInnerTask getInnerTask(BaseDownloadTask baseTask, File outPutFile, URL url) {
        return new DownloadInnerTask(baseTask, outPutFile, url);
    }

    protected URL checkURL() {
        URL url = null;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException mue) {
            onError(Integer.valueOf(100));
        }
        return url;
    }

    protected int checkPath() {
        // Success is judged by isDirectory after mkdirs rather than by the mkdirs result; a null
        // path or a path that is not a directory gives 101.
        boolean bol = false;
        if (mDownloadPath != null) {
            // 当文件夹不存在时，创建新的文件夹.
            if (!mDownloadPath.exists()) {
                mDownloadPath.mkdirs();
            }
            bol = mDownloadPath.isDirectory();
        }
        // 文件存储地址错误
        return bol ? S_NO_ERROR : 101;
    }

    @Override
    public boolean onFileExists(File file) {
        return true;
    }

    @Override
    public void onUpdated(Integer percent) {
    }

    @Override
    protected void onStart(Integer totalSize) {
    }

    @Override
    protected void onError(Integer errorCode) {
        // Code 102 means onFileExists refused replacement, so the file on disk is the earlier one
        // and is left in place.
        if (!Integer.valueOf(102).equals(errorCode)) {
            deleteFile(mOutputFile);
        }
        isRunning = false;
    }

    @Override
    protected void onSuccess(File downloadedFile) {
        isRunning = false;
    }

    @Override
    protected void onCancelled(Void result) {
        // A cancelled transfer can leave a partial file, so the output file is deleted.
        deleteFile(mOutputFile);
        isRunning = false;
    }
}
