/*
 * Wires one week page. The constructor shows the progress view, builds a GamesAdapter over the
 * shared GamesContext, and attaches it and the click listener to the list. Results arrive later
 * through setGames, which hides the progress and refreshes the rows, or through setError, which
 * shows the message on the progress view.
 */
package com.garlavo.android.nfl.library.assist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.ui.adapter.GamesAdapter;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * One week page of the schedule: its game list and the progress view that shows while the week
 * loads and shows the error when it fails.
 */
public class GamesHolder {
    public final boolean isCurWeek;
    public final ListView list;
    public final GamesAdapter adapter;

    private final NFLProgressView mProgressView;

    /**
     * The view must contain nl_nfl_progress and nl_listview; a missing one makes findViewById
     * return null and the next call on it throws NullPointerException.
     */
    public GamesHolder(GamesContext gamesContext, ImageTaskContext imageTaskContext, View view, boolean isCurWeek,
                       AdapterView.OnItemClickListener listener) {
        this.isCurWeek = isCurWeek;

        mProgressView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
        mProgressView.show();

        adapter = new GamesAdapter(gamesContext, imageTaskContext);
        list = (ListView) view.findViewById(R.id.nl_listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
    }

    public void setGames(String season, int week, Game[] games) {
        mProgressView.hide();
        adapter.setGames(season, week, games);
        // Needed so the list redraws with the new games; setting them on the adapter alone does
        // not refresh the rows.
        adapter.notifyDataSetChanged();
    }

    public void setError(String message) {
        // Leaves the adapter as it is, so any games already shown stay in the list.
        mProgressView.showErrorMsg(message);
    }
}
