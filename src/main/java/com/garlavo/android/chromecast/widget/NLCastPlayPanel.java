/*
 * A panel holding a play button that starts hidden and becomes visible only when the caller must
 * confirm playback while a cast session is active. tryToPlay either calls the listener at once or
 * shows the panel; a button click then hides the panel and calls the stored listener. The listener
 * given to the latest accepted tryToPlay call is the one the button click invokes.
 */
package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.CastMatchable;

public class NLCastPlayPanel extends RelativeLayout implements View.OnClickListener {

    private OnPlayListener mOnPlayListener;

    public NLCastPlayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    public NLCastPlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public NLCastPlayPanel(Context context) {
        super(context);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching the view would otherwise inflate a second button; the layout is added only
        // when no button is found yet.
        if (findViewById(R.id.cast_play_btn) == null) {
            inflate(getContext(), R.layout.cast_play_panel_play_button, this);
        }
        findViewById(R.id.cast_play_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setVisibility(GONE);
        play();
    }

    public void tryToPlay(NLCastManager castManager, CastMatchable castMatchable,boolean force, OnPlayListener onPlayListener){
        // A null listener makes the whole call a no-op: visibility is unchanged and any earlier
        // listener stays in place.
        if(onPlayListener != null){
            mOnPlayListener = onPlayListener;
            // Plays immediately when there is no manager, no connection, the caller forces it, or
            // the manager reports the item ready; only a connected manager with an unready item
            // shows the panel.
            if(castManager == null || !castManager.isConnected() || force || castManager.isReadyPlay(castMatchable)){
                setVisibility(GONE);
                play();
            } else{
                setVisibility(VISIBLE);
            }
        }
    }

    private void play(){
        if(mOnPlayListener != null){
            mOnPlayListener.onPlay();
        }
    }

    public interface OnPlayListener{
        void onPlay();
    }
}
