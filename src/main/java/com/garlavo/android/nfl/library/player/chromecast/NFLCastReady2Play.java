/*
 * Play prompt view for casting, built only from XML through the (Context, AttributeSet)
 * constructor. After XML inflation it inflates cast_ready2play into itself and sends play-button
 * clicks to an optional OnCastReady2Play listener. setText fills the description, and show and
 * hide switch visibility.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;

public class NFLCastReady2Play extends RelativeLayout
{
    private View mPlayBtn;

    private TextView mDescription;

    /**
     * Package-private and may be null, in which case play clicks do nothing.
     */
    OnCastReady2Play mCastReady2PlayListener;

    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (mCastReady2PlayListener != null)
                mCastReady2PlayListener.onCastVideo();
        }
    };

    /* ================================== constructor ================================== */

    public NFLCastReady2Play(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /* ================================== common methods ================================== */

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only after this runs, so calling setText before inflation finishes fails
        // on a null mDescription.
        inflate(getContext(), R.layout.cast_ready2play, this);

        mPlayBtn = findViewById(R.id.m_cast_ready2play_play);
        mPlayBtn.setOnClickListener(mClickListener);

        mDescription = (TextView) findViewById(R.id.m_cast_ready2play_description);
    }

    public void setText(String text)
    {
        mDescription.setText(text);
    }

    public void setOnCastReady2PlayListener(OnCastReady2Play onCastReady2PlayListener)
    {
        mCastReady2PlayListener = onCastReady2PlayListener;
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }

    public void hide()
    {
        // GONE also removes the view from layout, unlike INVISIBLE, so surrounding views close the
        // gap.
        setVisibility(GONE);
    }

    /* ================================== inner class and interface ================================== */

    public interface OnCastReady2Play
    {
        public void onCastVideo();
    }
}
