/*
 * Displays one custom-styled toast per ToastInfo, and can suppress a repeat of the same text
 * within a time limit. show() rebuilds a LinearLayout with a single TextView from the current info
 * and applies its duration. It then asks checkSameText() whether the text may appear, shows it,
 * and returns the info to ToastInfo's pool. setToastInfo() must come before show(). The last-shown
 * times live in this instance, so suppression only works while the same MyToast is reused.
 */
package com.garlavo.common.widget;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.common.application.Log;

import java.util.HashMap;
import java.util.Map;

class MyToast extends Toast {

    private ToastInfo mInfo;

    /**
     * Null until the first view is built. Until then, setText() goes to Toast itself and
     * time-limited toasts are rejected.
     */
    private TextView mTextView;

    private LinearLayout mMainLayout;

    private Application mApplication;

    /**
     * Maps each time-limited text to the System.currentTimeMillis() value of its last actual
     * display.
     */
    private Map<CharSequence, Long> mMap;

    public MyToast(Application application) {
        super(application);
        this.mApplication = application;
    }

    public void setToastInfo(ToastInfo info) {
        this.mInfo = info;
    }

    /**
     * 获取用来存放已经显示过的Toast文字的Map对象
     *
     * @return 用来存放已经显示过的Toast文字的Map对象
     */
    protected Map<CharSequence, Long> getMapInstance() {
        if(mMap == null) {
            mMap = new HashMap<CharSequence, Long>();
        }
        return mMap;
    }

    private MyToast setDefaultView() {
        View view = getDefaultView();
        if(view != null) {
            setView(view);
        }
        return this;
    }

    /**
     * Builds a new layout on every call from mInfo's colors, text size, gravity, line mode and
     * text. Padding and margins are raw pixel values.
     */
    protected View getDefaultView() {
        View view = null;
        if(mInfo != null || mApplication == null) {
            /*layout for display toast*/
            mMainLayout = new LinearLayout(mApplication);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mMainLayout.setLayoutParams(layoutParams);
            mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mMainLayout.setBackgroundColor(mInfo.getBackgroundColor());
            mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMainLayout.setPadding(0, 5, 0, 5);

        /*text hint view*/
            mTextView = new TextView(mApplication);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER_VERTICAL;
            textViewParams.leftMargin = 24;
            textViewParams.topMargin = 4;
            textViewParams.bottomMargin = 4;
            textViewParams.rightMargin = 24;
            mTextView.setLayoutParams(textViewParams);
            mTextView.setGravity(mInfo.getTextGravity());
            mTextView.setTextColor(mInfo.getTextColor());
            mTextView.setTextSize(mInfo.getTextSize());
            mTextView.setSingleLine(mInfo.isSingleLine());
            mTextView.setText(mInfo.getText());
            mMainLayout.addView(mTextView);
            view = mMainLayout;
        }
        return view;
    }

    @Override
    public void show() {
        if(mInfo != null && mApplication != null) {
            setDefaultView();
            setDuration(mInfo.getDuration());
            // Runs after setDefaultView() because the repeat check reads the text from the newly
            // built text view.
            if(checkSameText()) {
                Log.i(ToastManager.TAG, "Show toast \"" + mInfo.getText() + "\"");
                super.show();
                // Only a shown info goes back to the pool here; a suppressed one is not recycled.
                mInfo.recycle();
            }
        }
    }

    /**
     * Allows the toast unless its model is OUTLIMITTIME and either no text view exists or the same
     * text was shown within limitSeconds. A null info, a null model, or a limit of zero or less
     * allows it.
     */
    protected boolean checkSameText() {
        boolean result = true;
        if(mInfo != null && mInfo.getModel() != null) {
            if(mInfo.getModel() == ToastInfo.MODEL.EVERYCALL) {
                result = true;
            } else if(mInfo.getModel() == ToastInfo.MODEL.OUTLIMITTIME) {
                if (mTextView == null) {
                    result = false;
                } else if (mInfo.getLimitSeconds() > 0) {
                    Map<CharSequence, Long> map = getMapInstance();
                    CharSequence text = mTextView.getText();
                    if (map.containsKey(text)) {
                        long previous = map.get(text);
                        long current = System.currentTimeMillis();
                        // With a limit of 60, say the text was last shown at t. A call at t+30000
                        // ms gives 30000 <= 60000, so it is suppressed and the stored time is not
                        // updated. A call at t+61000 ms is shown and its time is stored, so the
                        // window counts from the last display.
                        if ((current - previous) <= mInfo.getLimitSeconds() * 1000) {
                            result = false;
                        } else {
                            map.put(text, System.currentTimeMillis());
                            result = true;
                        }
                    } else {
                        map.put(text, System.currentTimeMillis());
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setText(CharSequence s) {
        if(mTextView == null) {
            super.setText(s);
        } else {
            mTextView.setText(s);
        }
    }
}
