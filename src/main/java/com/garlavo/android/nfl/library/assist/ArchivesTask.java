/*
 * Loads one page of archived programs for a category id in the background and reports the outcome
 * through ArchiveListaner. onPreExecute can signal loading first. doInBackground builds the feed
 * URL from the class-wide page size, the page number and the cid, then parses the response into an
 * ArchiveResult. onPostExecute forwards programs and paging only when both are present and
 * non-empty, and otherwise reports an error. Every callback receives the refresh flag given at
 * construction.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.network.ArchiveResult;
import com.garlavo.android.nfl.library.bean.network.Paging;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.bean.network.Programs;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Description: Load Task ArchiveResult
 */
public class ArchivesTask extends Task<ArchiveResult> {
    /**
     * The page size is read once, when the class initializes, and then shared by every task.
     */
    private static final int sPageSize = SettingsUtil.getPageSize();

    private final Context mContext;

    private final boolean mIsNeedLoadding;

    private final boolean mIsRefresh;

    private final String mCid;

    private final int mPageNum;

    private final ArchiveListaner mListener;

    public ArchivesTask(Context context, TaskContext taskContext,
            String cid, boolean IsneedLoadding, boolean isRefresh,
            int pageNum, ArchiveListaner listener) {
        super(taskContext);
        mContext = context;
        mIsNeedLoadding = IsneedLoadding;
        mIsRefresh = isRefresh;
        mCid = cid;
        mPageNum = pageNum;
        mListener = listener;
    }

    @Override
    protected boolean onPreExecute(boolean background) {
        if (mIsNeedLoadding) {
            mListener.onLoading();
        }
        return true;
    }

    @Override
    protected ArchiveResult doInBackground() {
        String url = NFLAccountManager.getArchiveNetworkFeedUrl(String.valueOf(sPageSize), String.valueOf(mPageNum), mCid);
        return CommonParser.parse(url, new ArchiveResult());
    }

    @Override
    protected void onError(TaskError error, boolean cacheData) {
        final String nomessage = "noDataMessage_Network_Video";
        mListener.onError(getErrorString(error, nomessage), mIsRefresh);
    }

    /**
     * Connection errors skip the config lookup and go straight to the offline string. Other errors
     * try the specific key, then the generic noDataMessage key, and fall back to the offline
     * string only when both lookups return null.
     */
    private String getErrorString(TaskError error, String message) {
        String errMsg = null;
        if (error != TaskError.CONNECTION_ERROR) {
            errMsg = ConfigManager.getValue(message);
            if (errMsg == null) {
                errMsg = ConfigManager.getValue("noDataMessage");
            }
        }
        return errMsg == null ? mContext.getResources().getString(R.string.APP_OFF_LINE_ERROR) : errMsg;
    }

    @Override
    protected void onPostExecute(ArchiveResult cataLogResult, boolean cacheData) {
        Programs programs = cataLogResult == null ? null : cataLogResult.getPrograms();
        Program[] prog = programs == null ? null : programs.getProgram();
        Paging paging = cataLogResult == null ? null : cataLogResult.getPaging();
        // A null result, an empty program array or missing paging are all treated as no data and
        // reported as DATA_NOT_FOUND, using the same config message as onError.
        if (prog != null && prog.length > 0 && paging != null) {
            mListener.onResult(prog, paging, mIsRefresh);
        } else {
            mListener.onError(getErrorString(TaskError.DATA_NOT_FOUND, "noDataMessage_Network_Video"), mIsRefresh);
        }
    }

    public interface ArchiveListaner {
        public void onLoading();

        public void onResult(Program[] prog, Paging paging, boolean isRefresh);

        /**
         * Implementations receive the task's refresh flag in removeListView.
         */
        public void onError(String message, boolean removeListView);
    }
}
