/*
 * Plays a list of search result plays one after another in a single VideoPlayerFragment. The
 * intent supplies the list, the starting index and the coach film flag, and playVideo starts each
 * play at its archive start time. Outside coach film, the point where the current play ends comes
 * from the game's play-by-play feed, which PlayByPlayTask fetches and which is cached for one
 * game. onVideoUpdate advances once progress passes that end, either by seeking within the same
 * game or by starting the next game's video. Coach film plays advance only on completion.
 * mCurrentPosition becomes -1 once the list is used up.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;
import android.os.Handler;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser;
import com.garlavo.android.nfl.library.ui.fragment.SearchDialogFragment;
import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchVideoActivity extends NFLBaseActivity implements SearchDialogFragment.ISearchDialogEventsListener,VideoPlayerFragment.IVideoPlayerEventsListener {
    /**
     * Posts the switch to another game's video from onVideoUpdate onto the main thread's queue,
     * instead of starting it inside the progress callback.
     */
    private Handler mSearchHanlder = new Handler();
    boolean mCoachFilm = false;
    private VideoPlayerFragment mVideoPlayerFragment;
    private int mCurrentPosition;
    private SearchResult.Doc mCurrentPbp;
    private ArrayList<SearchResult.Doc> mGameDocList;
    /**
     * Holds the play-by-play rows of at most one game, because getArchiveEntTime clears the map
     * before fetching another game.
     */
    private HashMap<String, Row[]> mGamePbpMap ;
    private int mArchiveTime;
    /**
     * Progress time at which the current play ends, taken from the archive time of a following
     * row. It is -1 while unknown or while the feed loads, which turns off the progress-based
     * advance.
     */
    private int mArchiveEntTime;
    private PlayByPlayTask mPbpTask;
    private SearchDialogFragment mDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_activity_video_player);
        mGamePbpMap = new HashMap<String, Row[]>(1);
        Bundle params = getIntent().getExtras();
        mCoachFilm = params.getBoolean(Extras.key(K.VIDEO.COACH_FILM));
        mCurrentPosition = params.getInt(Extras.key(K.VIDEO.GAME_DOC_INDEX));
        mGameDocList = (ArrayList<SearchResult.Doc>) params.getSerializable(Extras.key(K.VIDEO.GAME_DOC_LIST));

        // playVideo resets mArchiveEntTime to -1, so on start the end time is set by the feed task
        // that getArchiveEntTime launches, when its onPostExecute runs.
        SearchResult.Doc currentPbp = mGameDocList.get(mCurrentPosition);
        mArchiveEntTime = getArchiveEntTime(currentPbp);
        playVideo(currentPbp, mCoachFilm);
    }

    @Override
    public void onVideoCompletion() {
        // getNextVideo advances the shared index. Coach film restarts each play with autoplay.
        // Otherwise a play in the same game is reached by seeking to its start, with negative
        // times clamped to 0, and a play in a new game loads a new video.
        SearchResult.Doc nextVideo = getNextVideo();
        mArchiveEntTime = getArchiveEntTime(nextVideo);
        if(nextVideo != null){
            if(mCoachFilm){
                playVideo(nextVideo,mCoachFilm,true);
            }else{
                if(!mCurrentPbp.getGameId().equalsIgnoreCase(nextVideo.getGameId())){
                    playVideo(nextVideo,mCoachFilm);
                }else{
                    mCurrentPbp = nextVideo;
                    int archiveTime = Mark.convertTime(nextVideo.getArchiveTCIN());
                    if(mVideoPlayerFragment != null){
                        mVideoPlayerFragment.seekTo(Math.max(archiveTime, 0));
                    }else{
                        playVideo(nextVideo,mCoachFilm);
                    }
                }
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        if(mDialogFragment != null){
            mDialogFragment.dismiss();
        }
    }

    @Override
    public void onVideoError() {
        if(mDialogFragment != null){
            mDialogFragment.dismiss();
        }
    }

    @Override
    public void onVideoUpdate(long progressTime) {
        if(!mCoachFilm ){
            // Advances only when the end time is known and has been passed. The end is then moved
            // to the next play's end, so later progress does not advance twice. For example, an
            // end of 5400 and progress of 5401 move to the next play.
            if(mArchiveEntTime > 0 && progressTime > mArchiveEntTime){
                final SearchResult.Doc nextVideo = getNextVideo();
                mArchiveEntTime = getArchiveEntTime(nextVideo);
                if(nextVideo != null){
                    if(!mCurrentPbp.getGameId().equalsIgnoreCase(nextVideo.getGameId())){
                        // A play in a new game starts a new video through playCastVideo, which
                        // flags the arguments to ignore the casting message.
                        mSearchHanlder.post(new Runnable() {
                            @Override
                            public void run() {
                                playCastVideo(nextVideo, mCoachFilm);
                            }
                        });
                    }else{
                        mCurrentPbp = nextVideo;
                        int archiveTime = Mark.convertTime(nextVideo.getArchiveTCIN());
                        if(mVideoPlayerFragment != null){
                            mVideoPlayerFragment.seekTo(Math.max(archiveTime, 0));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVideoPermissionAccess(boolean canPlay) {
        // Closes any shown dialog. Then, if the screen is in front and playback is allowed, it
        // shows a dialog for the current play and the following one, passing null after the last
        // play.
        if(mDialogFragment != null){
            mDialogFragment.dismiss();
        }
        if (isPaused()) {
            return;
        }
        if (!canPlay) {
            return;
        }
        SearchResult.Doc nextDoc = mCurrentPosition + 1 < mGameDocList.size()? mGameDocList.get(mCurrentPosition + 1):null;
        mDialogFragment = SearchDialogFragment.newInstance(mCurrentPbp,nextDoc);
        mDialogFragment.show(getSupportFragmentManager(),"SearchDialogFragment");
    }

    @Override
    public void onPlayerModeChanged(boolean isFullscreen) {

    }

    @Override
    public void onPlayNextPbp() {
        onVideoCompletion();
    }

    private SearchResult.Doc getNextVideo(){
        // Pre-increments the shared index. Past the end, or once the index is already -1, it sets
        // -1 and returns null. For example, with 3 plays at index 2 it moves to 3, finds 3 not
        // below 3, and resets to -1.
        if(mCurrentPosition >= 0){
            int currentPosition = ++mCurrentPosition;
            if(currentPosition < mGameDocList.size()){
                return mGameDocList.get(mCurrentPosition);
            }
        }
        mCurrentPosition = -1;
        return null;
    }

    /**
     * Returns the end time of doc, or -1. With the game's rows cached, it finds the row whose id
     * equals the play id parsed as an integer and returns the archive time of the first later row
     * with a positive time. For example, rows with times 100, 0 and 250, and the play on the first
     * row, give 250. Without cached rows it clears the cache, destroys any previous task, starts a
     * fetch for doc's game and returns -1.
     */
    private int getArchiveEntTime(SearchResult.Doc doc){
        if(doc == null){
            return -1;
        }
        Row[] allPbp = mGamePbpMap.get(doc.getGameId());
        if(allPbp == null){
            mGamePbpMap.clear();
            mArchiveEntTime = -1;
            if(mPbpTask != null){
                mPbpTask.destroy();
            }
            mPbpTask = new PlayByPlayTask(doc.getSeason(),doc.getGameId());
            mPbpTask.execute();
        }else {
            for(int index = 0 ,length = allPbp.length; index < length ;index++ ){
                Row row = allPbp[index];
                // The last row has no following row, so a match there yields -1.
                if(row.getId() == Integer.valueOf(doc.getPlayID()).intValue() && index < length - 1){
                    for(int preRowIndex = index + 1; preRowIndex < length;preRowIndex ++ ){
                        Row preRow = allPbp[preRowIndex];
                        int time = preRow.getArchiveTime();
                        if(time > 0 ){
                            return time;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void playVideo(SearchResult.Doc pbpDoc,boolean coachFilm){
        playVideo(pbpDoc, coachFilm,false);
    }

    final void playCastVideo(SearchResult.Doc pbpDoc,boolean coachFilm){
        playVideo(pbpDoc, coachFilm,false,true);
    }

    private void playVideo(SearchResult.Doc pbpDoc,boolean coachFilm,boolean autoPlay){
        playVideo(pbpDoc, coachFilm,autoPlay,false);
    }

    private void playVideo(SearchResult.Doc pbpDoc,boolean coachFilm,boolean autoPlay,boolean ignoreCastingMessage){
        // Clears the end time so no advance happens until it is recomputed; the play becomes
        // current and starts at its archive time.
        mArchiveEntTime = -1;
        mCurrentPbp = pbpDoc;
        mArchiveTime = Mark.convertTime(pbpDoc.getArchiveTCIN());
        Bundle extras = VideoArguments.createPbpArguments(pbpDoc, false, GamesUtil.formatGameOptional(pbpDoc, coachFilm), coachFilm, true, mArchiveTime);
        extras.putBoolean(Extras.key(K.VIDEO.AUTO_PLAY),autoPlay);
        extras.putBoolean(Extras.key(K.VIDEO.CASTING_IGNORE),ignoreCastingMessage);
        // The first call adds the fragment with these arguments; later calls restart playback in
        // the same fragment.
        if (mVideoPlayerFragment == null) {
            mVideoPlayerFragment = new VideoPlayerFragment();
            mVideoPlayerFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_container, mVideoPlayerFragment).
                    commit();
        } else {
            mVideoPlayerFragment.startVideo(extras);
        }
    }

    /**
     * Fetches and parses one game's play-by-play feed in the background. The feed address is the
     * gamePbpFeedUrl config value with season and gameId filled in.
     */
    private class PlayByPlayTask extends Task<PlayByPlayParser.PlayByPlayResult>{
        private final String gameId;
        private final String feedUrl;

        public PlayByPlayTask(String season, String gameId){
            super(getTaskContext());
            this.gameId = gameId;
            this.feedUrl = ConfigManager.getValue("gamePbpFeedUrl", null, new String[]{"season", season}, new String[]{"gameId", gameId});
        }

        @Override
        protected boolean onPreExecute(boolean asyncCall) {
            return true;
        }

        @Override
        protected PlayByPlayParser.PlayByPlayResult doInBackground() {
            return PlayByPlayParser.parse(feedUrl, true);
        }

        @Override
        protected void onError(TaskError error, boolean asyncCall) {
        }

        @Override
        protected void onPostExecute(PlayByPlayParser.PlayByPlayResult result, boolean asyncCall) {
            // Caches the rows under this task's game, then recomputes the end for whichever play
            // is current now, which may have changed while the fetch ran.
            mGamePbpMap.put(gameId,result.all);
            mArchiveEntTime = getArchiveEntTime(mCurrentPbp);
        }
    }
}
