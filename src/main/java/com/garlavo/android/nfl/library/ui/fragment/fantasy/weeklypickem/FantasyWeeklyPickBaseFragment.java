/*
 * Shared base for the weekly pick'em sub-tabs. It reads the user's games object from the fragment
 * arguments when the view is created and records the week-score flag pushed through
 * FantasyWeeklyPickListener. It also offers helpers for the first game's entry and for wiring
 * views to its own click handler. Subclasses call super.onViewCreated before using getUserGames,
 * and they override onClick to react to bound views.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.FantasyTabWeeklyPickEmFragment;
import com.garlavo.common.application.extra.Extras;

public abstract class FantasyWeeklyPickBaseFragment extends NFLBaseFragment implements View.OnClickListener, FantasyTabWeeklyPickEmFragment.FantasyWeeklyPickListener {

    private FantasyWeeklyPickUserGame mUserGames;
    private boolean isWeekScore;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is read here, so getUserGames returns null until onViewCreated has run.
        mUserGames = (FantasyWeeklyPickUserGame) getArguments().getSerializable(Extras.key(K.FANTASY.USER_GAMES));
    }

    protected FantasyWeeklyPickUserGame getUserGames(){
        return mUserGames;
    }

    @Override
    public void notifyDataSetChanged(boolean isWeekScore) {
        this.isWeekScore = isWeekScore;
    }

    @Override
    public void onClick(View view) {

    }

    protected String getEntryId() {
        // Uses only the first game's entry, so the games array must be non-empty.
        return mUserGames.getUser().getGames()[0].getEntry().getId();
    }

    protected boolean isWeekScore(){return isWeekScore;}

    protected void bindClickListener(View view){
        if(view!=null){
            view.setOnClickListener(this);
        }
    }

    protected void bindClickListener(int id){
        // Ids of zero or less are ignored; the lookup goes through getView, so this works only
        // after the view exists.
        if (id > 0) {
            bindClickListener(getView().findViewById(id));
        }
    }
}
