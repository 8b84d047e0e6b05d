/*
 * Shows a preview countdown with a subscribe button. startCountdown replaces any running timer
 * with one that ticks every 100 ms and writes the remaining time followed by a localized suffix.
 * When the countdown ends, or the subscribe button is clicked while the panel is visible, the
 * current account's preview is ended and a broadcast asks for the account page. stopCountdown only
 * cancels the timer and shows the ended text, with no broadcast.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.assist.AdvanceCountDownTimer;
import com.garlavo.common.application.extra.Extras;

import java.util.Formatter;
import java.util.Locale;

public class PreviewPanelView extends FrameLayout implements View.OnClickListener {

    /**
     * Localized suffix loaded once in the constructor and appended after the formatted time on
     * each tick.
     */
    private String PREVIEW_TIME_REMAING;

    /**
     * Tick period in milliseconds used for every countdown started here.
     */
    private static final int COUNT_DOWN_INTERVAL = 100;

    private Countdown mCountdown;

    private TextView mTimePreview;
    private Button mSubscribeButton;
    private FormatterHolder mFormatterHolder;

    public PreviewPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PREVIEW_TIME_REMAING = context.getString(R.string.PREVIEW_REMAINING);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.nl_comp_preview_panel_content, this);
        View child = findViewById(R.id.preview_time);
        if (child instanceof TextView) {
            mTimePreview = (TextView) child;
        }
        child = findViewById(R.id.preview_subscrible);
        if (child instanceof Button) {
            mSubscribeButton = (Button) child;
        }
        if (mSubscribeButton != null) {
            mSubscribeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the panel itself is VISIBLE.
        if (getVisibility() == VISIBLE) {
            onSubscribe();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns true only when no countdown existed. When one did, it is cancelled first so two
     * timers never write the text, and false is returned.
     */
    public boolean startCountdown(long timeInterval, long listenerInterval) {
        if (mCountdown == null) {
            mCountdown = new Countdown(timeInterval, COUNT_DOWN_INTERVAL);
            mCountdown.start();
            return true;
        } else {
            mCountdown.cancel();
            mCountdown = new Countdown(timeInterval, COUNT_DOWN_INTERVAL);
            mCountdown.start();
        }
        return false;
    }

    public void stopCountdown() {
        if (mCountdown != null) {
            mCountdown.cancel();
        }
        // The ended text is shown even if no countdown ran, so mTimePreview must be inflated by
        // then.
        performFinish();
    }

    private void onSubscribe() {
        updateAccount();
    }

    private void onPreviewEnded() {
        updateAccount();
    }

    private void updateAccount() {
        // The preview is ended on the account before the broadcast asking for the account page is
        // sent.
        CustomData.getCurrentInstance().getAccount().endPreview();
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        getContext().sendBroadcast(intent);
    }

    private void performFinish() {
        mTimePreview.setText(R.string.PREVIEW_ENDED);
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, which is 1 h, 2 min, 5 s, shown as "1:02:05". 65,000 ms
     * shows as "01:05".
     */
    private String stringForTime(long millis) {
        if (mFormatterHolder == null) {
            mFormatterHolder = new FormatterHolder();
        }
        // Truncates, so 59,999 ms shows as "00:59".
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        if (hours > 0) {
            return mFormatterHolder.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return mFormatterHolder.format("%02d:%02d", minutes, seconds);
        }
    }

    private class Countdown extends AdvanceCountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Shows the ended text first, then ends the preview and broadcasts.
            performFinish();
            onPreviewEnded();
        }

        @Override
        public void onTick(long millisUntilFinished, int percent) {
            // At 100 percent the tick finishes the preview instead of showing a time.
            if (percent < 100) {
                mTimePreview.setText(stringForTime(millisUntilFinished) + " " + PREVIEW_TIME_REMAING);
            } else {
                onFinish();
            }

        }
    }

    /**
     * Reuses one StringBuilder and Formatter, bound to the default locale at creation, across all
     * time formatting.
     */
    private static class FormatterHolder {
        public final StringBuilder stringBuilder;
        public final Formatter formatter;

        public FormatterHolder() {
            stringBuilder = new StringBuilder();
            formatter = new Formatter(stringBuilder, Locale.getDefault());
        }

        public String format(String template, Object... args) {
            // Clearing the buffer first keeps each result from carrying the text of earlier calls.
            stringBuilder.setLength(0);
            return formatter.format(template, args).toString();
        }
    }

}
