/*
 * Holds the options passed to SkinManager.initSkinModule: a logging switch, an MD5 check switch
 * and download and install paths. SkinManager reads the logging switch once at init and the MD5
 * switch on each initCurrentSkin call, so changing the MD5 flag on a stored builder affects later
 * skin loads.
 */
package com.garlavo.theme.skin.bean;

import java.io.File;

/**
 * ManagerBuilder.
 *
 */
public class SkinManagerBuilder {

    /** should */
    private boolean isNeedLog;

    /** skin */
    private boolean isCheckMd5;

    /** download */
    private File mDownloadPath;

    /** install */
    private File mInstallPath;

    /**
     *
     * Constructor.
     */
    public SkinManagerBuilder() {
        // MD5 checking is on by default, while logging defaults to false and both paths to null.
        this.isCheckMd5 = true;
    }

    /**
     * NonApp.
     *
     * @return boolean
     */
    public boolean isNeedLog() {
        return isNeedLog;
    }

    /**
     * DoNotCallMe.
     *
     * @param isNeedLog boolean
     */
    public void setNeedLog(boolean isNeedLog) {
        this.isNeedLog = isNeedLog;
    }

    /**
     * NonApp.
     *
     * @return boolean
     */
    public boolean isCheckMd5() {
        return isCheckMd5;
    }

    /**
     * DoNotCallMe.
     *
     * @param isCheckMd5
     *            boolean
     */
    public void setCheckMd5(boolean isCheckMd5) {
        this.isCheckMd5 = isCheckMd5;
    }

    /**
     * DoNotCallMe.
     *
     * @return File
     */
    public File getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * DoNotCallMe.
     *
     * @param downloadPath File
     */
    public void setDownloadPath(File downloadPath) {
        this.mDownloadPath = downloadPath;
    }

    /**
     * DoNotCallMe.
     *
     * @return File
     */
    public File getInstallPath() {
        return mInstallPath;
    }

    /**
     * DoNotCallMe.
     *
     * @param installPath File
     */
    public void setInstallPath(File installPath) {
        this.mInstallPath = installPath;
    }

    @Override
    public String toString() {
        // Fields are joined with no separators, so a new builder prints
        // "isNeedLog[false]isCheckMd5[true]mDownloadPath[null]mInstallPath[null]".
        String str = "";
        str += "isNeedLog[" + isNeedLog + "]";
        str += "isCheckMd5[" + isCheckMd5 + "]";
        str += "mDownloadPath[" + mDownloadPath + "]";
        str += "mInstallPath[" + mInstallPath + "]";
        return str;
    }

}
