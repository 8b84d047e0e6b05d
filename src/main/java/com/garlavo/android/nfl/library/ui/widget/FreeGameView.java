/*
 * Free-game banner that inflates its own layout, turns taps on its subscribe and watch-more
 * buttons into app-wide broadcasts, and keeps the current account's watching-free-game flag in
 * step with its visibility. The flag mShowing gates the broadcasts, so show() must run before any
 * tap has an effect.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.common.application.extra.Extras;

public class FreeGameView extends RelativeLayout implements View.OnClickListener{

    /**
     * False until show() runs, so taps are ignored even when the layout starts visible; hide()
     * sets it back to false.
     */
    private boolean mShowing;
    public FreeGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the child layout into this view once inflation ends, so the buttons exist
        // before initComponent looks them up.
        inflate(getContext(), R.layout.nl_comp_freegame_view, this);
        initComponent();
    }

    @Override
    public void onClick(View v){
        if(mShowing) {
            // Action strings come from Extras.key, so receivers must register for the same keyed
            // actions.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.subscribe:
                    intent.setAction(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
                    break;
                case R.id.watch_more:
                    intent.setAction(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_PAGE));
                    break;
            }
            getContext().sendBroadcast(intent);
        }
    }

    public void show(){
        mShowing = true;
        setVisibility(VISIBLE);
        // Set after the view becomes visible; hide() clears it first and then hides the view.
        CustomData.getCurrentInstance().getAccount().setWatchingFreeGame(true);
    }

    public void hide(){
        CustomData.getCurrentInstance().getAccount().setWatchingFreeGame(false);
        setVisibility(GONE);
        mShowing = false;
    }


    private void initComponent(){
        bindViewClickListener(R.id.subscribe);
        bindViewClickListener(R.id.watch_more);
    }

    private void bindViewClickListener(int resId){
        final View view = findViewById(resId);
        // A layout missing one of the buttons is tolerated; that button just gets no listener.
        if(view != null) view.setOnClickListener(this);
    }
}
