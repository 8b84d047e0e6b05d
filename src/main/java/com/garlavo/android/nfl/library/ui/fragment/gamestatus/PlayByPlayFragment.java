/*
 * Shows a game's plays in a list filled by a background task from a live or archive feed, and
 * reports row taps and clip changes to the parent fragment through IPbpEventsListener. One adapter
 * serves two modes: broadcast mode lists every play and seeks by archive time, while coach-film
 * mode lists coach plays, capped for limited accounts, and steps through them as clips. The task
 * starts in onViewCreated and is destroyed in onDestroyView. A showCoachFilm request made while
 * the list is empty is queued, then replayed when the task delivers data. The selected positions
 * are -1 when nothing is selected and reset on every mode change.
 */
package com.garlavo.android.nfl.library.ui.fragment.gamestatus;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.game.pbp.CoachFilmPendingRunnable;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.GamesResourcesUtil;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

/**
 * This class represents fragment for the GamePass android client application
 */
public class PlayByPlayFragment extends StatusBaseFragment {

    /**
     * Passed to onPbpPlayCoach in place of a row id: NOT_FOUND when no coach row matches the seek
     * time, END when the clips run out.
     */
    public static final int COACH_CLIP_NOT_FOUND = -1;
    public static final int COACH_CLIP_END = -2;
    private static final String KEY_FEED_PBP_ARCHIVE = "gamePbpFeedUrl";
    private static final String KEY_FEED_PBP_LIVE = "gamePbpLiveFeedUrl";
    /**
     * Archive time of the last coach-film request or tap; showCoachFilm compares row times against
     * it.
     */
    int mSeekTime;
    boolean mCoachFilm = false;

    ListView mListView;
    PlayByPlayAdapter mPbpAdapter;
    GameArguments mPbpArguments;

    IPbpEventsListener mVideoEventsListener;

    private NFLProgressView mLoadingView;
    private PlayByPlayTask mPbpTask;
    private boolean mPbpClickable = true;
    /**
     * Each mode keeps its own selected position, so getView highlights only the row that belongs
     * to the current mode.
     */
    int mCurrCoachFilmPos = -1;
    int mCurrBroadcastPos = -1;
    /**
     * Holds at most one request made before data arrived, because showCoachFilm empties the list
     * before adding and onPostExecute takes out the first entry.
     */
    private ArrayList<CoachFilmPendingRunnable> mCoachFilmPendings = new ArrayList<>(1);

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Only enabled rows reach here, and isEnabled requires a non-null item, so item can be
            // used directly.
            Row item = mPbpAdapter.getItem(position);

            if (!mCoachFilm) {
                // Tapping the already selected row does not seek again; it only scrolls to it.
                if (mCurrBroadcastPos != position) {
                    mCurrBroadcastPos = position;
                    mVideoEventsListener.onPbpSeekTo(item.getArchiveTime());
                    mPbpAdapter.notifyDataSetChanged();
                }
            } else {
                if (mPbpArguments.supportCoach && mCurrCoachFilmPos != position) {
                    mCurrCoachFilmPos = position;
                    mSeekTime = item.getArchiveTime();

                    // Passes true so the listener can tell a tap from the automatic advances,
                    // which pass false.
                    mVideoEventsListener.onPbpPlayCoach(item.getId(), true);
                    mPbpAdapter.notifyDataSetChanged();
                }
            }

            mListView.setSelection(position);

        }
    };

    public interface IPbpEventsListener {
        void onPbpSeekTo(int time);

        void onPbpPlayCoach(int id, boolean userSelected);
    }

    public PlayByPlayFragment() {
        super();
    }

    public static PlayByPlayFragment newInstance(Bundle args) {
        PlayByPlayFragment fragment = new PlayByPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is the parent fragment, not the activity; the parent must implement
        // IPbpEventsListener or this cast fails.
        mVideoEventsListener = (IPbpEventsListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        mVideoEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_common_listview, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPbpArguments = GameArguments.newInstance(getArguments());

        // The list, adapter and task are set up only when the arguments carry a game.
        if (mPbpArguments.game != null) {
            initComponent(view);

            mPbpTask = new PlayByPlayTask();
            mPbpTask.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPbpTask != null) {
            // Stops the repeating task, so that results no longer reach views that are gone.
            mPbpTask.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Switching mode clears both selections and any queued coach request, since those positions
     * index the other mode's rows; broadcast mode also scrolls back to the top.
     */
    public void setCoachFilm(boolean coachFilm) {
        mCoachFilm = coachFilm;
        mCurrCoachFilmPos = -1;
        mCurrBroadcastPos = -1;
        if (mPbpAdapter != null) {
            mPbpAdapter.setCoachFilm(coachFilm);
        }
        if (!coachFilm && mListView != null) {
            mListView.setSelection(0);
        }
        if (mCoachFilmPendings.size() > 0) {
            mCoachFilmPendings.removeAll(mCoachFilmPendings);
        }
    }

    public void setPlayByPlayClickable(boolean clickable) {
        mPbpClickable = clickable;
        if (mPbpAdapter != null) {
            mPbpAdapter.setClickable(clickable);
        }
    }

    public void showCoachFilm(int seekTime) {
        showCoachFilm(seekTime, false);
    }

    /**
     * With nothing selected, the increment from -1 plays row 0. With 3 rows and position 2, 2 >= 2
     * resets the selection and reports COACH_CLIP_END. With an empty list, 0 >= -1 also ends at
     * once.
     */
    public void showNextCoachFilm() {
        int pos = mCurrCoachFilmPos >= 0 ? mCurrCoachFilmPos : 0;
        if (pos >= mPbpAdapter.getCount() - 1) {
            mCurrCoachFilmPos = -1;
            mListView.setSelection(0);
            mVideoEventsListener.onPbpPlayCoach(COACH_CLIP_END, false);
        } else {
            mCurrCoachFilmPos++;
            mVideoEventsListener.onPbpPlayCoach(mPbpAdapter.getItem(mCurrCoachFilmPos).getId(), false);
            mPbpAdapter.notifyDataSetChanged();
            mListView.setSelection(mCurrCoachFilmPos);
        }

    }

    public void onAccountChanged() {
        //do nothing
    }

    public int getCoachFilm() {
        // Returns the archive time of the current coach row, or 0 when none is selected.
        return mCurrCoachFilmPos < 0 ? 0 : mPbpAdapter.getCoachFilm(mCurrCoachFilmPos);
    }

    /**
     * Moves the coach selection forward one row and returns that row's archive time. When nothing
     * is selected it returns 0 and leaves the position alone. Past the last row getItem gives
     * null, so it returns 0, but the position has still moved on.
     */
    public int getNextCoachFilm() {
        int time = 0;
        if (mCurrCoachFilmPos >= 0) {
            mCurrCoachFilmPos++;
            Row row = mPbpAdapter.getItem(mCurrCoachFilmPos);
            if (row != null) {
                time = row.getArchiveTime();
            }
        }
        return time;
    }

    private void initComponent(View view) {
        mLoadingView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
        mListView = (ListView) view.findViewById(R.id.nl_listview);
        mListView.setOnItemClickListener(mItemClickListener);
        // Building the adapter here reads the current account to set the coach-film cap.
        mListView.setAdapter(mPbpAdapter = new PlayByPlayAdapter());
    }

    /**
     * Reads the mode, the selections and mPbpClickable from the enclosing fragment rather than
     * keeping its own copies.
     */
    class PlayByPlayAdapter extends BaseAdapter {

        private final Resources mResouces;
        private final LayoutInflater mInflater;
        private final StringBuilder mBuilder = new StringBuilder();
        private final NFLTeamsManager mNFLTeamManager = NFLTeamsManager.getInstance();
        private PlayByPlayParser.PlayByPlayResult mPbpResult;
        /**
         * Largest number of coach rows shown. It is recomputed on every notifyDataSetChanged, so a
         * change of account or config takes effect on the next redraw.
         */
        private int mCoachFilmCount = -1;
        private static final String STRING_SLASH = "/";

        private PlayByPlayAdapter() {
            mResouces = getResources();
            mInflater = LayoutInflater.from(getActivity());
            mCoachFilmCount = computeCoachesFilmCount();
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is tappable only when the fragment allows taps and the row is a coach play or
            // has a positive archive time.
            return mPbpClickable && isClickable(position);
        }

        public synchronized void setPlayByPlay(PlayByPlayParser.PlayByPlayResult playByPlay) {
            mPbpResult = playByPlay;
            notifyDataSetChanged();
        }

        /**
         * The mode lives in the outer field, so this only forces a redraw, which also recomputes
         * the cap.
         */
        public synchronized void setCoachFilm(boolean coachFilm) {
            notifyDataSetChanged();
        }

        public void setClickable(boolean clickable) {
            notifyDataSetChanged();
        }

        public int getCoachFilm(int position) {
            // Indexes the coach array directly, whatever the current mode.
            return mPbpResult != null ? mPbpResult.coach[position].getArchiveTime() : 0;
        }

        @Override
        public synchronized int getCount() {
            int count = 0;
            if (mCoachFilm) {
                if (mPbpResult != null) {
                    count = Math.min(mPbpResult.coach.length, mCoachFilmCount);
                }
            } else {
                if (mPbpResult != null) {
                    count = mPbpResult.all.length;
                }
            }

            if (mPbpResult != null) {
                if (count == 0) {
                    mLoadingView.showErrorMsg(getString(R.string.NO_DATA_MESSAGE));
                } else {
                    mLoadingView.hide();
                }
            }

            return count;
        }

        @Override
        public synchronized Row getItem(int position) {
            if (mCoachFilm) {
                // Positions beyond the array give null rather than throwing.
                return mPbpResult != null && position < mPbpResult.coach.length ? mPbpResult.coach[position] : null;
            }
            return mPbpResult != null && position < mPbpResult.all.length ? mPbpResult.all[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.nl_gamedetails_pbp_list, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Row headline = getItem(position);

            holder.title.setText(GamesResourcesUtil.getQuarter(mResouces, headline.getQuarter()));

            // The quarter header shows on the first row and wherever the quarter differs from the
            // previous row's, so each quarter is labelled once.
            holder.title.setVisibility(isQuarterChanged(headline, position) ? View.VISIBLE : View.GONE);

            NFLTeamsManager.NFLTeam team = mNFLTeamManager.getNFLTeamByAbbr(headline.getPossessionTeam());
            // A possession team whose abbreviation is unknown gets no logo update.
            if (team != null) {
                NFLTeamImageUtil.setTeamImage(getImageTaskContext(), team, holder.image, team.res_Logo);
            }

            holder.date.setText(buildDate(headline));

            holder.description.setText(headline.getPlayDescription());

            // Row backgrounds alternate by even and odd position.
            holder.bg.setBackgroundResource(position % 2 == 0 ? R.color.nl_common_gary : R.color.nl_common_gary_1);
            boolean selected = mCoachFilm ? mCurrCoachFilmPos == position : mCurrBroadcastPos == position;
            if (selected) {
                holder.selector.setBackgroundResource(R.drawable.nl_common_list_pressed);
            } else {
                holder.selector.setBackgroundResource(R.drawable.nl_gamedetails_status_list_bg);
            }

            // Play type icon
            int typeIcon = getTypeIcon(getItem(position));
            // 0 means no marker. INVISIBLE keeps the icon's space, so the text stays aligned
            // across rows.
            if (typeIcon > 0) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(typeIcon);
            } else {
                holder.typeIcon.setVisibility(View.INVISIBLE);
                holder.typeIcon.setImageDrawable(null);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The cap is recomputed before the base call, so the getCount calls that follow the
            // refresh already use the new value.
            mCoachFilmCount = computeCoachesFilmCount();
            super.notifyDataSetChanged();
        }

        private int getTypeIcon(Row row) {
            int resid = 0;
            if (row == null) {
                return resid;
            }
            // Type codes 1 to 6 each map to one marker drawable; any other code gives 0 and no
            // icon.
            switch (row.getType()) {
                case 1:
                    resid = R.drawable.nl_comp_video_big_play_mark_score_tablet;
                    break;
                case 2:
                    resid = R.drawable.nl_comp_video_big_play_mark_attempt_tablet;
                    break;
                case 3:
                    resid = R.drawable.nl_comp_video_big_play_mark_bigplay_tablet;
                    break;
                case 4:
                    resid = R.drawable.nl_comp_video_big_play_mark_intercept_tablet;
                    break;
                case 5:
                    resid = R.drawable.nl_comp_video_big_play_mark_fumble_tablet;
                    break;
                case 6:
                    resid = R.drawable.nl_comp_video_big_play_mark_review_tablet;
                    break;
                default:
                    resid = 0;
                    break;
            }
            return resid;
        }

        private boolean isClickable(int position) {
            Row item = getItem(position);

            return item != null && (item.isCoach() || item.getArchiveTime() > 0);
        }

        private boolean isQuarterChanged(Row headLine, int position) {
            return position == 0 || headLine.getQuarter() != getItem(position - 1).getQuarter();
        }

        private String buildDate(Row headLine) {
            // The builder is shared by every row, so it is emptied first. With down text "1st" and
            // distance 10 the result is "1st/10", a newline, then the yard line; when the down has
            // no text the result is empty.
            mBuilder.setLength(0);
            String down = GamesResourcesUtil.getTouchDown(mResouces, headLine.getDown());
            if (down != null) {
                mBuilder.append(down);
                mBuilder.append(STRING_SLASH);
                mBuilder.append(headLine.getDistance());
                mBuilder.append("\n");
                mBuilder.append(headLine.getYardLine());
            }

            return mBuilder.toString();
        }

        private int computeCoachesFilmCount() {
            BaseAccount account = CustomData.getCurrentInstance().getAccount();

            String subscription = account.getSubscription();
            // A non-VIP account is limited when its subscription lacks "SEASON_PLUS". A null
            // subscription counts as unlimited.
            boolean limited = !account.isVIP() && subscription != null && !subscription.contains("SEASON_PLUS");

            // The limit comes from the "coachFilmFilterCount" config value, with Integer.MAX_VALUE
            // as the default, so if no number is configured nothing is capped.
            return limited ? ParseUtil.parseInt(ConfigManager.getValue("coachFilmFilterCount"), Integer.MAX_VALUE) : Integer.MAX_VALUE;
        }
    }

    private class PlayByPlayTask extends Task<PlayByPlayParser.PlayByPlayResult> {

        private final boolean mIsLive;
        private final String mFeedUrl;

        public PlayByPlayTask() {
            super(getTaskContext());
            mIsLive = mPbpArguments.isLive;
            // The feed URL is chosen once from config, by live or archive, and reused on every
            // refresh.
            mFeedUrl = getFeed(mIsLive ? KEY_FEED_PBP_LIVE : KEY_FEED_PBP_ARCHIVE);
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            // The spinner shows only when refreshing is false, so later polls do not cover the
            // list already on screen.
            if (!refreshing) {
                mLoadingView.show();
            }
            return true;
        }

        @Override
        protected PlayByPlayParser.PlayByPlayResult doInBackground() {
            return PlayByPlayParser.parse(mFeedUrl, mPbpArguments.supportCoach);
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            // Errors during refreshes are ignored, so the last good list stays visible.
            if (!refreshing) {
                if (error == TaskError.CONNECTION_ERROR) {
                    mLoadingView.showErrorMsg(getString(R.string.APP_OFF_LINE_ERROR));
                } else {
                    mLoadingView.showErrorMsg(getString(R.string.NO_DATA_MESSAGE));
                }
            }
        }

        @Override
        protected void onPostExecute(PlayByPlayParser.PlayByPlayResult playByPlay, boolean refreshing) {
            mLoadingView.hide();
            // Each result replaces the adapter's data, and then at most one queued coach request
            // is replayed against it.
            mPbpAdapter.setPlayByPlay(playByPlay);
            if (mCoachFilmPendings.size() > 0) {
                CoachFilmPendingRunnable param = mCoachFilmPendings.remove(0);
                showCoachFilm(param.seekPos, param.next);
            }
        }

        @Override
        protected boolean refreshable(PlayByPlayParser.PlayByPlayResult result, TaskError error) {
            // Returning true keeps the task refreshing whatever the result or error.
            return true;
        }

        public void refresh() {
            // Live games and archived games use different refresh intervals.
            refresh(mIsLive ? LIVE_FREQUENCY : ARCHIVE_FREQUENCY);
        }

    }

    /**
     * Selects the first row whose archive time is positive and at least seekTime. If the list is
     * empty, the request is queued (replacing any earlier one), yet the scan still runs over zero
     * rows and reports not found or end. With row times 0, 120 and 300 and seekTime 200, row 2 is
     * chosen.
     */
    private void showCoachFilm(int seekTime, boolean next) {
        mSeekTime = seekTime;
        if (mPbpAdapter.getCount() == 0) {
            if (mCoachFilmPendings.size() > 0) {
                mCoachFilmPendings.removeAll(mCoachFilmPendings);
            }
            mCoachFilmPendings.add(new CoachFilmPendingRunnable(seekTime, next));
        }
        boolean found = false;
        Row row = null;
        int count = mPbpAdapter.getCount();
        int pos;
        for (pos = 0; pos < count; pos++) {
            row = mPbpAdapter.getItem(pos);
            int time = row.getArchiveTime();
            if (time > 0 && time >= mSeekTime) {
                found = true;
                // When nothing matches, the earlier selection is left as it was.
                mCurrCoachFilmPos = pos;
                break;
            }
        }

        // Scrolls so that the row before the match is at the top; with the example above, row 1.
        // Math.max keeps the result at 0 when the position is 0 or -1.
        mListView.setSelection(Math.max(mCurrCoachFilmPos - 1, 0));
        if (found) {
            mVideoEventsListener.onPbpPlayCoach(row.getId(), false);
        } else {
            // With next set, running out of matches means the clips have ended, not that the time
            // was missing.
            mVideoEventsListener.onPbpPlayCoach(next ? COACH_CLIP_END : COACH_CLIP_NOT_FOUND, false);
        }
    }

}
