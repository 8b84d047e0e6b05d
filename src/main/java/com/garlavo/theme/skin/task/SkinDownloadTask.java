/*
 * Downloads a skin archive into the skin download storage, deriving the URL from the skin's link
 * and the file name from SkinManager.getZipName. Setting a skin through setSkin or the
 * two-argument constructor keeps URL and file name in step with that skin. checkPath extends the
 * parent's check so that a failing target on an unavailable SD card is reported as S_SDCARD_ERROR
 * (1001).
 */
package com.garlavo.theme.skin.task;

import android.content.Context;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.task.DownloadTask;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;

public class SkinDownloadTask extends DownloadTask
{

    /**
     * SDCARD 不存在错误
     */
    public static final int S_SDCARD_ERROR = 1001;
    
    
    /**
     * Skin being downloaded; only setSkin assigns it, so the skin constructor leaves it null.
     */
    private SkinInfo mSkin;

    public SkinDownloadTask(Context context, SkinInfo skin)
    {
        // A null skin gives a null URL; the target directory comes from ThemeFileUtil regardless
        // of the skin.
        this(skin == null ? null : skin.getLink(), ThemeFileUtil
                .getSkinDownloadStorage(context), SkinManager
                .getZipName(skin));
    }
    
    public SkinDownloadTask(Context context)
    {
        // URL and file name start as null here; setSkin fills them in before the task can target a
        // skin.
        this(null, ThemeFileUtil
                .getSkinDownloadStorage(context), null);
    }


    private SkinDownloadTask(String url, File outputPath, String fileName)
    {
        super(url, outputPath, fileName);
    }

    public SkinInfo getSkin()
    {
        return mSkin;
    }

    /**
     * Updates the URL and file name from the new skin, so a null skin clears the URL.
     */
    public void setSkin(SkinInfo skin)
    {
        this.mSkin = skin;
        this.setUrl(skin == null ? null : skin.getLink());
        this.setFileName(SkinManager.getZipName(skin));
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.BaseTask#execute()
     */
    @Override
    public void execute()
    {
        super.execute();
    }

    /**
     * Overridden only to call the parent; setSkin relies on it to keep the file name tied to the
     * skin.
     */
    @Override
    @Deprecated
    public void setFileName(String fileName)
    {
        super.setFileName(fileName);
    }

    /**
     * Overridden only to call the parent; setSkin relies on it to keep the URL tied to the skin.
     */
    @Override
    @Deprecated
    public void setUrl(String url)
    {
        super.setUrl(url);
    }

    /*
     * (non-Javadoc)
     * @see com.garlavo.theme.task.DownloadTask#checkPath()
     */
    @Override
    protected int checkPath()
    {
        // The SD card check only runs when the parent already reports a nonzero flag. If the
        // output file's absolute path contains the SD card path and
        // ThemeFileUtil.checkSdCardReady() is false, that flag is replaced by 1001. Any other
        // nonzero flag passes through unchanged.
        int flag = super.checkPath();
        if (flag != 0)
        {
            File output = this.getOutputFile();
            File sdcardPath = ThemeFileUtil.getSdCardPath();
            if (output != null && sdcardPath != null
                    && output.getAbsolutePath()
                            .contains(sdcardPath.getAbsolutePath()))
            {
                if (!ThemeFileUtil.checkSdCardReady())
                {
                    flag = S_SDCARD_ERROR;

                }
            }
        }
        return flag;
    }

}
