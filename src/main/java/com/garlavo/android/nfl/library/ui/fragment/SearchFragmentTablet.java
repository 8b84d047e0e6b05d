/*
 * Plays a tapped search result in an embedded video player child fragment, then keeps moving down
 * the result list. A list tap, the end of a video, a "next play" request or a progress update past
 * the current play's end time each pick the next Doc. If that Doc is in the same game as the
 * current one, the loaded video just seeks to the play's archive time. Otherwise playVideo builds
 * new arguments and either restarts the existing player or creates it. End times come from
 * play-by-play rows cached per game in mGamePbpMap and fetched by PlayByPlayTask, whose completion
 * recomputes mArchiveEntTime for mCurrentPbp.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.assist.INFLOnCheckedChangeListener;
import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.common.application.extra.Extras;

import java.util.HashMap;

public class SearchFragmentTablet extends SearchFragmentBase implements SearchDialogFragment.ISearchDialogEventsListener, VideoPlayerFragment.IVideoPlayerEventsListener {
	private VideoPlayerFragment_Tablet mVideoFragment;
	private SearchDialogFragment mDialogFragment;
	boolean mCoachFilm = false;
	private Handler mSearchHander = new Handler();
	private PlayByPlayTask mPbpTask;
	private RadioGroup mTabsGroup;
	private TextView mPbpGameDescription;
	/**
	 * Play-by-play rows keyed by game id; getArchiveEntTime clears the map before fetching a game
	 * that is not cached, so it holds at most one game.
	 */
	private HashMap<String, Row[]> mGamePbpMap;
	/**
	 * Archive time of the first later play that has a positive time; onVideoUpdate moves on once
	 * progress passes it, and -1 means not known yet.
	 */
	private int mArchiveEntTime;
	private int mArchiveTime;
	private boolean mFullscreenMode = false;
	/**
	 * The Doc now playing; its game id decides whether a new selection can be a seek or needs a
	 * new stream.
	 */
	SearchResult.Doc mCurrentPbp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_search_tablet, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGamePbpMap = new HashMap<String, Row[]>(1);
		innerInitComponent(view);
	}

	@Override
	public boolean onBackPressed() {
		// The player gets the first chance to consume back, and only if it declines does the base
		// class handle it.
		return mVideoFragment != null && mVideoFragment.onBackPressed() || super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves the clicked position back by one and clamps it at 0, so clicks at positions 0 and
		// 1 both select item 0.
		position = Math.max(position - 1, 0);

		// Before the first play, the video type tabs are made visible the first time a row is
		// clicked.
		if (mCurrentPbp == null) {
			final int count = mTabsGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				mTabsGroup.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

		// Clicking the row that is already selected does nothing.
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			mListAdapter.notifyDataSetChanged();

			SearchResult.Doc doc = mListAdapter.getItem(mCurrentPosition);
			// On a game that is not cached, this starts a play-by-play fetch and gives -1 until
			// the rows arrive.
			mArchiveEntTime = getArchiveEntTime(doc);
			// Coach film always starts a new stream; broadcast starts a new stream only when the
			// game changes.
			if (mCoachFilm) {
				playVideo(doc, mCoachFilm);
			} else {
				if (mCurrentPbp == null || !mCurrentPbp.getGameId().equalsIgnoreCase(doc.getGameId())) {
					playVideo(doc, mCoachFilm);
				} else {
					mCurrentPbp = doc;
					mPbpGameDescription.setText(doc.getPlayDescription());
					// Same game in broadcast: keep the stream and seek, with negative converted
					// times clamped to 0.
					final int newArchiveTime = Mark.convertTime(doc.getArchiveTCIN());
					if (mVideoFragment != null) {
						mVideoFragment.seekTo(Math.max(newArchiveTime, 0));
					}
				}
			}
		}
	}

	@Override
	public void onVideoPrepared() {
		// The dialog shown for a permission denial is closed as soon as any video is ready.
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
		}
	}

	@Override
	public void onVideoCompletion() {
		// getNextVideo moves the selection forward; at the end of the list it returns null and
		// resets the position, so playback stops there.
		final SearchResult.Doc nextVideo = getNextVideo();
		mArchiveEntTime = getArchiveEntTime(nextVideo);
		if (nextVideo != null) {
			if (mCoachFilm) {
				// Coach film starts the next clip with autoPlay set.
				playVideo(nextVideo, mCoachFilm, true);
			} else {
				if (!mCurrentPbp.getGameId().equalsIgnoreCase(nextVideo.getGameId())) {
					playVideo(nextVideo, mCoachFilm);
				} else {
					mCurrentPbp = nextVideo;
					mPbpGameDescription.setText(nextVideo.getPlayDescription());
					final int newArchiveTime = Mark.convertTime(nextVideo.getArchiveTCIN());
					if (mVideoFragment != null) {
						mVideoFragment.seekTo(Math.max(newArchiveTime, 0));
					}
				}
			}
		}
	}

	@Override
	public void onVideoUpdate(long received) {
		// Broadcast only: when the reported progress passes the end time, the next play in the
		// list takes over without waiting for completion.
		if (!mCoachFilm && mArchiveEntTime > 0 && received > mArchiveEntTime) {
			final SearchResult.Doc nextVideo = getNextVideo();
			mArchiveEntTime = getArchiveEntTime(nextVideo);
			if (nextVideo != null) {
				if (!mCurrentPbp.getGameId().equalsIgnoreCase(nextVideo.getGameId())) {
					// A different game is started through the handler, so it runs after this
					// callback returns, using the casting-ignore path and the tab that is checked
					// now.
					final boolean nextCoachFilm = mTabsGroup.getCheckedRadioButtonId() == R.id.search_tab_coachfilm;
					mSearchHander.post(new Runnable() {
						@Override
						public void run() {
							playCastVideo(nextVideo, nextCoachFilm);
						}
					});
				} else {
					mCurrentPbp = nextVideo;
					mPbpGameDescription.setText(nextVideo.getPlayDescription());
					final int newArchiveTime = Mark.convertTime(nextVideo.getArchiveTCIN());
					if (mVideoFragment != null) {
						mVideoFragment.seekTo(Math.max(newArchiveTime, 0));
					}
				}
			}
		}
	}

	@Override
	public void onVideoError() {
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
		}
	}

	@Override
	public void onVideoPermissionAccess(boolean notAllowed) {
		if (mDialogFragment != null) {
			mDialogFragment.dismiss();
		}
		// When access is denied while the fragment is active, a dialog is built from the current
		// play and the list item after it.
		if (!isPaused() && notAllowed) {
			mDialogFragment = SearchDialogFragment.newInstance(mCurrentPbp, mListAdapter.getItem(mCurrentPosition + 1));
			mDialogFragment.show(getChildFragmentManager(), "SearchDialogFragment");
		}
	}

	@Override
	public void onPlayerModeChanged(boolean isFullscreen) {
		// Remembered so the next stream opens in the same mode through createPbpArguments.
		mFullscreenMode = isFullscreen;
	}

	@Override
	public void onPlayNextPbp() {
		// A manual "next" behaves exactly like the end of the video.
		onVideoCompletion();
	}

	private INFLOnCheckedChangeListener mCheckedChangeListener = new INFLOnCheckedChangeListener() {
		@Override
		public void onGroupCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.search_tab_broadcast:
					AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.VIDEOTYPE, "broadcast");
					// The assignment inside the call both stores the mode and passes it, so the
					// current play restarts in the new mode.
					playVideo(mCurrentPbp, mCoachFilm = false);
					break;
				case R.id.search_tab_coachfilm:
					AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.VIDEOTYPE, "coach");
					playVideo(mCurrentPbp, mCoachFilm = true);
					break;
			}
		}
	};

	@Override
	protected void excuteTask(String query, boolean refreshable, boolean loadMore) {
		super.excuteTask(query, refreshable, loadMore);
		if (refreshable || loadMore) {
			// New or extra results make the old index meaningless; -1 also makes any later click
			// count as a change and makes getNextVideo stop.
			mCurrentPosition = -1;
		}
	}

	@Override
	protected boolean isSelectable() {
		return true;
	}

	private void innerInitComponent(View view) {
		mTabsGroup = (RadioGroup) view.findViewById(R.id.search_tabs_container);
		// Broadcast is checked before the listener is attached, so this first check does not start
		// playback.
		mTabsGroup.check(R.id.search_tab_broadcast);
		mTabsGroup.setOnCheckedChangeListener(mCheckedChangeListener);

		mPbpGameDescription = (TextView) view.findViewById(R.id.search_video_description);
	}

	final void playVideo(SearchResult.Doc doc, boolean coachfilm) {
		playVideo(doc, coachfilm, false);
	}

	final void playCastVideo(SearchResult.Doc doc, boolean coachfilm) {
		playVideo(doc, coachfilm, false, true);
	}

	private void playVideo(SearchResult.Doc doc, boolean coachfilm, boolean autoPlay) {
		playVideo(doc, coachfilm, autoPlay, false);
	}

	private void playVideo(SearchResult.Doc doc, boolean coachfilm, boolean autoPlay, boolean castingIgnore) {
		// With -1, onVideoUpdate will not advance until an end time is set again.
		mArchiveEntTime = -1;
		mCurrentPbp = doc;
		mPbpGameDescription.setText(doc.getPlayDescription());
		mArchiveTime = Mark.convertTime(doc.getArchiveTCIN());
		final Bundle mediaArguments = VideoArguments.createPbpArguments(doc, false, GamesUtil.formatGameOptional(doc, coachfilm), coachfilm, mFullscreenMode, mArchiveTime);
		mediaArguments.putBoolean(Extras.key(K.VIDEO.AUTO_PLAY), autoPlay);
		mediaArguments.putBoolean(Extras.key(K.VIDEO.CASTING_IGNORE), castingIgnore);
		// A player that already exists is reused; the first play creates one and adds it to
		// fragments_container.
		if (mVideoFragment != null) {
			mVideoFragment.startVideo(mediaArguments);
		} else {
			mVideoFragment = new VideoPlayerFragment_Tablet();
			mVideoFragment.setArguments(mediaArguments);
			getChildFragmentManager().beginTransaction().replace(R.id.fragments_container, mVideoFragment).commit();
		}
	}

	private SearchResult.Doc getNextVideo() {
		SearchResult.Doc result = null;
		// With 10 items and position 8, this moves to 9 and returns item 9; at position 9 it
		// resets to -1 and returns null.
		if (mCurrentPosition >= 0 && mCurrentPosition + 1 < mListAdapter.getCount()) {
			mCurrentPosition += 1;
			mListAdapter.notifyDataSetChanged();
			// Keeps the list scrolled to the row that is now highlighted.
			mListView.getRefreshableView().setSelection(mCurrentPosition);
			result = mListAdapter.getItem(mCurrentPosition);
		} else {
			mCurrentPosition = -1;
		}
		return result;
	}

	private int getArchiveEntTime(SearchResult.Doc doc) {
		int result = -1;
		if (doc != null) {
			final Row[] pbps = mGamePbpMap.get(doc.getGameId());
			// On a cache miss, other games are dropped, any pending fetch is destroyed and a new
			// fetch starts; the caller gets -1 now and onPostExecute fills in the value later.
			if (pbps == null) {
				mGamePbpMap.clear();
				mArchiveEntTime = -1;
				if (mPbpTask != null) {
					mPbpTask.destroy();
				}
				mPbpTask = new PlayByPlayTask(doc.getSeason(), doc.getGameId());
				mPbpTask.execute();
			} else {
				final int length = pbps.length;
				for (int i = 0; i < length; i++) {
					// Finds the current play's row by id; the last row has no later play, so the
					// result stays -1. With later archive times [0, 250], the 0 is skipped and 250
					// is returned.
					if (pbps[i].getId() == Integer.valueOf(doc.getPlayID()) && i < length -1) {
						// first positive archive time of a later play
						for (int j = i + 1; j < length; j++) {
							final int archiveTime = pbps[j].getArchiveTime();
							if (archiveTime > 0) {
								return archiveTime;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private class PlayByPlayTask extends BasePlayByPlayTask {
		public PlayByPlayTask(String season, String gameId) {
			super(season, gameId);
		}

		@Override
		public void onPostExecute(PlayByPlayParser.PlayByPlayResult result, String gameId, boolean succeeded) {
			// Rows are stored under the fetched game id, then the end time is recomputed for
			// whatever play is current by now.
			mGamePbpMap.put(gameId, result.all);
			mArchiveEntTime = getArchiveEntTime(mCurrentPbp);
		}
	}
}
