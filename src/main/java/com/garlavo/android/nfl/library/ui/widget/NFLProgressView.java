/*
 * A loading overlay that switches between a spinner and an error message. Its children come from a
 * layout inflated in onFinishInflate, so the other methods need that step to have run first. show
 * displays the spinner and hides the message, showErrorMsg builds on show and then swaps the
 * spinner for the text, and hide removes the whole overlay.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;

public class NFLProgressView extends RelativeLayout {

    private View mContainer;

    private ProgressBar mProgressBar;

    private TextView mErrorMsg;

    public NFLProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.nl_comp_nfl_progress, this);

        mContainer = findViewById(R.id.nl_loading_container);
        mProgressBar = (ProgressBar) findViewById(R.id.nl_progress);

        View view = findViewById(R.id.nl_error_msg);
        if (view != null && view instanceof TextView) {
            mErrorMsg = (TextView) view;
        }
    }

    /**
     * The argument is a color resource id resolved through getResources, not a color value.
     */
    public void setBackgroundColorID(int id) {
        mContainer.setBackgroundColor(getResources().getColor(id));
    }

    public void setErrorBackgroundColorID(int id) {
        mErrorMsg.setBackgroundColor(getResources().getColor(id));
    }

    public void show() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mErrorMsg.setVisibility(GONE);
    }

    /**
     * Calling show first makes the overlay itself visible even after hide, then the spinner is
     * hidden again in favour of the message.
     */
    public void showErrorMsg(String text) {
        show();
        mProgressBar.setVisibility(GONE);
        mErrorMsg.setText(text);
        mErrorMsg.setVisibility(VISIBLE);
    }

    /**
     * Only the root is hidden; the children keep their last visibility until show or showErrorMsg
     * sets it again.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
