/*
 * Builds and runs the network tasks that fetch fantasy league and weekly-pick data through one
 * shared provider instance. Each public load or refresh method gets its URL from FantasyFeedUtil,
 * pairs it with an empty bean for the parser to fill, and wraps both in a FantasyJsonTask or
 * FantasyXmlTask. The task is then either executed once or refreshed at the configured poll
 * interval. The fetch goes through HttpDataTask with the shared status filter and is parsed as
 * JSON by CommonParser or as XML by FantasyXmlParser. The result is then validated and routed to
 * the callback's onPostExecute or onError. createInstance must run before getInstance, which
 * returns null until then.
 */
package com.garlavo.android.nfl.library.dao.provider.fantasy;

import android.content.Context;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyLoginResponse;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyMatchup;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyTeams;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickGroupStandings;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickLeaderboard;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWriteActionResponse;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyXmlBaseBean;
import com.garlavo.android.nfl.library.dao.parser.FantasyXmlParser;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataStatusFilter;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class FantasyDataProvider {

    /**
     * Error id that loadUserGamesData accepts as a usable response, so that bean goes to the
     * callback's onPostExecute instead of onError.
     */
    public static final String S_WEEKLY_RESPONCE_ERROR_ID_USERNOTVALID = "userNotValid";

    /**
     * Passed to every task as its Context, which the tasks use to load the offline error string
     * resource.
     */
    private Context mAppContext;
    /**
     * Assigned only in createInstance; a second call replaces the earlier instance for all later
     * getInstance callers.
     */
    private static FantasyDataProvider sProvider;
    /**
     * Shared by both task types in doInBackground; it accepts whatever the default filter accepts,
     * and also status 400 and 500.
     */
    public static final HttpDataStatusFilter.DefaultHttpDataStatusFilter sHttpDataStatusFilter = new HttpDataStatusFilter.DefaultHttpDataStatusFilter() {

        @Override
        public boolean accept(int statusCode) {
            return super.accept(statusCode) || statusCode == 400 || statusCode == 500;
        }
    };


    /**
     * Poll interval in milliseconds, computed lazily; any value of 0 or less means it has not been
     * read yet.
     */
    private int sFantasyPollInterval = -1;

    public int getFantasyPollInterval() {
        // The config value is in seconds, with 120 given as the fallback to ParseUtil; for example
        // 120 becomes 120000 ms. Because the cache test is <= 0, a configured 0 or negative value
        // is read again on every call.
        if (sFantasyPollInterval <= 0) sFantasyPollInterval = ParseUtil.parseInt(ConfigManager.getValue("refreshFantasyFrequency"), 120) * 1000;
        return sFantasyPollInterval;
    }


    private FantasyDataProvider(Context context) {
        mAppContext = context;
    }

    /**
     * Keeps the given context for the provider's lifetime; call this before any getInstance or
     * load method.
     */
    public static void createInstance(Context context){
        sProvider = new FantasyDataProvider(context);
    }

    public static FantasyDataProvider getInstance(){
        return sProvider;
    }

    //Login Data
    public FantasyXmlTask<?> loadLoginData(TaskContext context
            , String username
            , String password
            , FantasyProviderXmlCallback<FantasyLoginResponse> callback){
        // This is the only task built with the isPost constructor set to true; the username and
        // password go into the login URL as parameters.
        return excuteTask(new FantasyXmlTask<>(mAppContext, context
                    , FantasyFeedUtil.getLoginUrl(username, password)
                    , new FantasyLoginResponse()
                    , true, callback));
    }

    //User Teams
    public FantasyJsonTask<?> loadUserLeagues(TaskContext context
            , FantasyProviderJsonCallback<FantasyTeams> callback){
        // Runs once with no polling; the auth token comes from the fantasy account when the URL is
        // built.
        return excuteTask(new FantasyJsonTask<>(mAppContext, context
                , FantasyFeedUtil.getUserLeaguesUrl()
                , new FantasyTeams()
                , callback));
    }

    //Fantasy Match Up Data
    public FantasyJsonTask<?> refreshMatchupData(TaskContext context
            , String leagueId
            , String teamId
            , FantasyProviderJsonCallback<FantasyMatchup> callback){
        // Polled rather than run once: refreshTask calls refresh with getFantasyPollInterval(),
        // and the task's override sets isRefresh so refreshable returns true.
        return refreshTask(new FantasyJsonTask<>(mAppContext, context
                , FantasyFeedUtil.getMatchupUrl(leagueId, teamId)
                , new FantasyMatchup()
                , callback));
    }

    //Weekly User Games Data
    public FantasyJsonTask<?> loadUserGamesData(final TaskContext context
            , FantasyProviderJsonCallback<FantasyWeeklyPickUserGame> callback){
        // The username is read from NFLFantasyAccount when this method is called, not on each run
        // of the task.
        return excuteTask(new FantasyJsonTask<FantasyWeeklyPickUserGame>(mAppContext, context
                , FantasyFeedUtil.getUserGamesUrl(NFLFantasyAccount.getInstance().getUsername())
                , new FantasyWeeklyPickUserGame()
                , callback) {
            @Override
            protected boolean isValid(FantasyWeeklyPickUserGame bean, boolean isRefresh) {
                // The && binds tighter than ?:, so a non-null bean whose first error id is
                // userNotValid counts as valid and still reaches isCheckSuccess and onPostExecute.
                // A null bean or any other error falls back to the default check, which reports it
                // through onError.
                return bean != null && S_WEEKLY_RESPONCE_ERROR_ID_USERNOTVALID.equals(bean.getFirstErrorId())
                                ? true : super.isValid(bean, isRefresh);
            }
        });
    }

    //Create User Entry
    public FantasyXmlTask<?> createUserEntry(TaskContext context
            , FantasyProviderXmlCallback<FantasyWriteActionResponse> callback){
        // Write action over XML, executed once; the auth token is the only URL parameter.
        return excuteTask(new FantasyXmlTask<>(mAppContext, context
                , FantasyFeedUtil.getCreateEntryUrl()
                , new FantasyWriteActionResponse()
                , callback));
    }

    //Join Group Entry
    public FantasyXmlTask<?> joinGroupEntry(TaskContext context
            , String entryId
            , String groupId
            , String groupPassword
            , FantasyProviderXmlCallback<FantasyWriteActionResponse> callback){
        // The entry id, group id and group password go into the join URL together with the auth
        // token.
        return excuteTask(new FantasyXmlTask<>(mAppContext, context
                , FantasyFeedUtil.getJoinGroupUrl(entryId, groupId, groupPassword)
                , new FantasyWriteActionResponse()
                , callback));
    }

    //Group Standings Data
    public FantasyJsonTask<?> refreshPickGroupStandingsData(TaskContext context, String groupId, FantasyProviderJsonCallback<FantasyWeeklyPickGroupStandings> callback){
        // Polled at the configured interval, like the matchup feed.
        return refreshTask(new FantasyJsonTask<>(mAppContext, context
                    , FantasyFeedUtil.getGroupStandingsUrl(groupId)
                    , new FantasyWeeklyPickGroupStandings()
                    , callback));
    }

    //Leaderboard Data
    public FantasyJsonTask<?> refreshPickLeaderboardData(TaskContext context, FantasyProviderJsonCallback<FantasyWeeklyPickLeaderboard> callback){
        // Polled with no user-specific URL parameters.
        return refreshTask(new FantasyJsonTask<>(mAppContext, context
                        , FantasyFeedUtil.getLeaderboardUrl()
                        , new FantasyWeeklyPickLeaderboard()
                        , callback));
    }

    /**
     * Starts a one-shot run and returns the same task so the caller keeps a handle to it; a null
     * task is passed through as null.
     */
    private FantasyJsonTask<?> excuteTask(FantasyJsonTask<?> task){
        if(task == null){
            return null;
        }
        task.execute();
        return task;
    }

    /**
     * XML twin of the JSON excuteTask, with the same null pass-through.
     */
    private FantasyXmlTask<?> excuteTask(FantasyXmlTask<?> task){
        if(task == null){
            return null;
        }
        task.execute();
        return task;
    }

    /**
     * Starts polling instead of a single run; the task's refresh override sets isRefresh before
     * delegating to Task.
     */
    private FantasyJsonTask<?> refreshTask(FantasyJsonTask<?> task){
        if(task == null){
            return null;
        }
        task.refresh(getFantasyPollInterval());
        return task;
    }

    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////
    //////////////   Callback     /////////////////////////////

    public static abstract class FantasyProviderJsonCallback<T extends FantasyJsonBaseBean> extends FantasyProviderBaseCallback<T> {
        /**
         * errors is null when the failure comes from a TaskError (offline, no data, parse error)
         * rather than from errors inside a parsed bean.
         */
        public abstract void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMsg, boolean isRefresh);
    }

    public static abstract class FantasyProviderXmlCallback<T extends FantasyXmlBaseBean> extends FantasyProviderBaseCallback<T> {
        public abstract void onError(FantasyXmlBaseBean.XmlError[] errors, String errorMsg, boolean isRefresh);
    }

    /**
     * isCheckSuccess returns true by default. A subclass can override it to reject a parsed,
     * error-free bean; the task then reports that bean through onError with the configured
     * noDataMessage.
     */
    public static abstract class FantasyProviderBaseCallback<T> {

        protected boolean isCheckSuccess(T bean){
            return true;
        }

        public abstract void onPreExecute(boolean isRefresh);

        public abstract void onPostExecute(T bean, boolean isRefresh);

    }

    /**
     * Holds the feed URL, the bean instance the parser fills, and the callback that receives
     * either the bean or an error.
     */
    public static class FantasyJsonTask<Result extends FantasyJsonBaseBean> extends Task<Result>{
        private final Context mContext;
        private final String mFeedUrl;
        /**
         * This same instance goes to CommonParser.parse on every run of doInBackground, including
         * each poll.
         */
        private final Result mParserObj;
        private final FantasyProviderJsonCallback<Result> mCallback;
        private boolean isPost;
        /**
         * Set only by the refresh overrides and read by refreshable; the isRefresh parameters of
         * the callbacks come from Task and hide this field.
         */
        private boolean isRefresh;


        public FantasyJsonTask(Context context, TaskContext taskContext,
                                String feedUrl,
                                Result parserObj,
                                FantasyProviderJsonCallback<Result> callback) {
            super(taskContext);
            mContext = context;
            mFeedUrl = feedUrl;
            mParserObj = parserObj;
            mCallback = callback;
        }

        public Context getContext() {
            return mContext;
        }

        @Override
        public void refresh(long intervalMills) {
            isRefresh = true;
            super.refresh(intervalMills);
        }

        @Override
        public void refresh(long intervalMills, boolean refreshImmediately) {
            isRefresh = true;
            super.refresh(intervalMills, refreshImmediately);
        }

        @Override
        protected boolean refreshable(Result bean, TaskError error) {
            // Ignores the bean and the error; the answer depends only on whether refresh has been
            // called on this task.
            return isRefresh;
        }

        public boolean isPost() {
            return isPost;
        }

        public String getFeedUrl() {
            return mFeedUrl;
        }

        public Result getParserObj() {
            return mParserObj;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            if (mCallback != null) {
                mCallback.onPreExecute(isRefresh);
            }

            // Returns true in every case, after telling the callback that work is starting.
            return true;
        }

        @Override
        protected final void onPostExecute(Result bean, boolean isRefresh) {
            if(isValid(bean, isRefresh) && mCallback != null){
                if(!mCallback.isCheckSuccess(bean)) {
                    onError(TaskError.DATA_NOT_FOUND, isRefresh);
                } else{
                    mCallback.onPostExecute(bean, isRefresh);
                }
            }
        }

        @Override
        protected final Result doInBackground() {
            // Builds the request from the feed URL and method, attaches the shared filter, then
            // parses the JSON response into the parser object.
            HttpDataTask task = HttpDataTask.obtain(getFeedUrl(), isPost());
            task.statusFilter = FantasyDataProvider.sHttpDataStatusFilter;
            return CommonParser.parse(task, getParserObj());
        }

        /**
         * Returns false and reports through onError in both failure cases: a null bean maps to
         * DATA_NOT_FOUND, and a bean with an error message passes its errors and first message on.
         */
        protected boolean isValid(Result bean, boolean isRefresh){
            if(bean == null){
                onError(TaskError.DATA_NOT_FOUND, isRefresh);
                return false;
            }

            if(bean.hasErrorMsg()){
                onError(bean.getErrors(), bean.getFirstErrorMsg(), isRefresh);
                return false;
            }

            return true;
        }


        @Override
        protected final void onError(TaskError error, boolean isRefresh) {
            // Maps a task error to text for the callback. CONNECTION_ERROR gives the offline
            // string resource, and DATA_NOT_FOUND or DATA_PARSE_ERROR give the noDataMessage
            // config value. Any other TaskError value produces no callback.
            switch (error){
                case CONNECTION_ERROR:
                    onError(null, getContext().getString(R.string.APP_OFF_LINE_ERROR), isRefresh);
                    break;

                case DATA_NOT_FOUND:
                case DATA_PARSE_ERROR:
                    onError(null, ConfigManager.getValue("noDataMessage"), isRefresh);
                    break;
            }
        }

        /**
         * Final step of every error path; nothing happens when the callback is null.
         */
        protected void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMsg, boolean isRefresh) {
            if (mCallback != null) {
                mCallback.onError(errors, errorMsg, isRefresh);
            }
        }
    }

    /**
     * Same flow as FantasyJsonTask, but it parses XML with FantasyXmlParser and has a constructor
     * that sets the HTTP method.
     */
    public static class FantasyXmlTask<Result extends FantasyXmlBaseBean> extends Task<Result>{
        private final Context mContext;
        private final String mFeedUrl;
        private final Result mParserObj;
        private final FantasyProviderXmlCallback<Result> mCallback;
        private boolean isPost;
        private boolean isRefresh;


        public FantasyXmlTask(Context context, TaskContext taskContext,
                               String feedUrl,
                               Result parserObj,
                               FantasyProviderXmlCallback<Result> callback) {
            super(taskContext);
            mContext = context;
            mFeedUrl = feedUrl;
            mParserObj = parserObj;
            mCallback = callback;
        }

        /**
         * Delegates to the four-argument constructor, then sets isPost, which is false unless this
         * constructor is used.
         */
        public FantasyXmlTask(Context context, TaskContext taskContext,
                              String feedUrl,
                              Result parserObj,
                              boolean isPost,
                              FantasyProviderXmlCallback<Result> callback) {
            this(context, taskContext, feedUrl, parserObj, callback);
            this.isPost = isPost;
        }

        @Override
        public void refresh(long intervalMills) {
            isRefresh = true;
            super.refresh(intervalMills);
        }

        @Override
        public void refresh(long intervalMills, boolean refreshImmediately) {
            isRefresh = true;
            super.refresh(intervalMills, refreshImmediately);
        }

        @Override
        protected boolean refreshable(Result bean, TaskError error) {
            // Like the JSON task, the answer depends only on whether refresh was called.
            return isRefresh;
        }

        public Context getContext() {
            return mContext;
        }

        public boolean isPost() {
            return isPost;
        }

        public String getFeedUrl() {
            return mFeedUrl;
        }

        public Result getParserObj() {
            return mParserObj;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            if (mCallback != null) {
                mCallback.onPreExecute(isRefresh);
            }

            return true;
        }

        @Override
        protected final void onPostExecute(Result bean, boolean isRefresh) {
            // Same order as the JSON task: validate first, then isCheckSuccess, then deliver the
            // bean.
            if(isValid(bean, isRefresh) && mCallback != null){
                if(!mCallback.isCheckSuccess(bean)) {
                    onError(TaskError.DATA_NOT_FOUND, isRefresh);
                } else{
                    mCallback.onPostExecute(bean, isRefresh);
                }
            }
        }

        @Override
        protected final Result doInBackground() throws NotFoundException {
            HttpDataTask task = HttpDataTask.obtain(getFeedUrl(), isPost());
            task.statusFilter = FantasyDataProvider.sHttpDataStatusFilter;
            return FantasyXmlParser.parse(task, getParserObj());
        }

        /**
         * Same rules as the JSON isValid, but bean errors are passed on as XmlError arrays.
         */
        protected boolean isValid(Result bean, boolean isRefresh){
            if(bean == null){
                onError(TaskError.DATA_NOT_FOUND, isRefresh);
                return false;
            }

            if(bean.hasErrorMsg()){
                onError(bean.getErrors(), bean.getFirstErrorMsg(), isRefresh);
                return false;
            }

            return true;
        }


        @Override
        protected final void onError(TaskError error, boolean isRefresh) {
            // Same mapping as the JSON task; TaskError values not listed here reach no callback.
            switch (error){
                case CONNECTION_ERROR:
                    onError(null, getContext().getString(R.string.APP_OFF_LINE_ERROR), isRefresh);
                    break;

                case DATA_NOT_FOUND:
                case DATA_PARSE_ERROR:
                    onError(null, ConfigManager.getValue("noDataMessage"), isRefresh);
                    break;
            }
        }

        /**
         * Skipped when the callback is null; it receives the XmlError array, or null for
         * task-level errors.
         */
        protected void onError(FantasyXmlBaseBean.XmlError[] errors, String errorMsg, boolean isRefresh) {
            if (mCallback != null) {
                mCallback.onError(errors, errorMsg, isRefresh);
            }
        }
    }

}
