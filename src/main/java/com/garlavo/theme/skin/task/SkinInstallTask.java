/*
 * Installs an already downloaded skin by unzipping it and saving it through SkinManager on an
 * AsyncTask, reporting numeric error codes through onError. execute checks
 * SkinManager.isDownloaded first and fails at once with 200. Otherwise InstallInnerTask unzips in
 * doInBackground (201 on failure), calls SkinManager.saveSkin (203 or 202 on its exceptions), and
 * onPostExecute sends null to onSuccess and any code to onError. The unzipped directory is kept in
 * mOutputPath so onError and onCancelled can delete it. isRunning is set in execute and cleared by
 * each of the three end callbacks.
 */
package com.garlavo.theme.skin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.theme.skin.exception.SkinNotFoundException;
import com.garlavo.theme.util.ThemeFileUtil;
import com.garlavo.theme.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class SkinInstallTask extends BaseInstallTask
{
    private Context mContext;

    private SkinInfo mSkin;
    
    /**
     * Directory produced by unzipping; the error and cancel paths delete its contents.
     */
    private File mOutputPath;
    
    /**
     * True from execute until onSuccess, onError or onCancelled runs.
     */
    private boolean isRunning;
    
    /**
     * Current background run; cancel uses it, and it stays null until execute gets past the
     * download check.
     */
    private InstallInnerTask mInnerTask;
    
    public SkinInstallTask(Context context, SkinInfo skin)
    {
        this.mContext = context;
        this.mSkin = skin;
    }
    
    public SkinInstallTask(Context context)
    {
        this(context,null);
    }

    public SkinInfo getSkin()
    {
        return mSkin;
    }

    public void setSkin(SkinInfo skin)
    {
        this.mSkin = skin;
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#execute()
     */
    @Override
    public void execute()
    {
        isRunning = true;
        // Reset so a failure before unzipping does not pass a previous run's directory to onError.
        mOutputPath = null;
        if (!SkinManager.isDownloaded(mSkin))
        {// 未下载-错误
            // This error is reported synchronously on the calling thread, and no AsyncTask is
            // created.
            onError(200);
        }
        else
        {
            mInnerTask = new InstallInnerTask();
            mInnerTask.execute();
        }

    }
    

    
    /* (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#cancel()
     */
    @Override
    public void cancel()
    {
        if (mInnerTask != null)
        {
            // Interrupts the background work if it is running; isRunning is cleared later through
            // onCancelled, not here.
            mInnerTask.cancel(true);
        }
    }


    /* (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#isRunning()
     */
    @Override
    public boolean isRunning()
    {
        return isRunning;
    }


    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#onStart(java.lang.Object)
     */
    @Override
    protected void onStart(Void input)
    {
        
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#onError(int)
     */
    @Override
    protected void onError(Integer flag)
    {
        // Removes any partly installed files before marking the task finished.
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#onSuccess(java.lang.Object)
     */
    @Override
    protected void onSuccess(Void output)
    {
        isRunning = false;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled(Void input)
    {
        // Same cleanup as onError, so a cancelled install leaves no unzipped files behind.
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }


    /**
     * Runs the unzip and save off the UI thread and returns null for success or an error code that
     * onPostExecute passes to the outer task.
     */
    private class InstallInnerTask extends AsyncTask<Void, Void, Integer>
    {

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            SkinInstallTask.this.onStart(null);
        }
        
        
        
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            SkinInstallTask.this.onCancelled(null);
        }



        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                // A null directory, a ZipException and an IOException are all reported as the same
                // code, 201.
                mOutputPath = ZipUtil.upZipSkin(mContext, mSkin);
                if (mOutputPath == null)
                {
                    return 201;
                }
            }
            catch (ZipException e)
            {
                return 201;
            }
            catch (IOException e)
            {
                return 201;
            }

            try
            {
                // saveSkin runs only after a successful unzip; a missing skin maps to 203 and a
                // checksum mismatch maps to 202.
                SkinManager.saveSkin(mSkin);
            }
            catch (SkinNotFoundException e)
            {
                e.printStackTrace();
                return 203;
            }
            catch (MD5NotMatchingException e)
            {
                e.printStackTrace();
                return 202;
            }
            // Null is the success marker that onPostExecute checks for.
            return null;
        }



        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                SkinInstallTask.this.onSuccess(null);
            }
            else
            {
                SkinInstallTask.this.onError(result);
            }
        }

    }


}
