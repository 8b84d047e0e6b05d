/*
 * Holds the text, styling, duration and repeat-suppression settings of one toast request, handed
 * out from a small recycled pool. obtain() takes a pooled instance or makes a new one, then resets
 * it to defaults. Setters return this for chaining, and recycle() puts the instance back. The
 * constructor is private, so instances come only from obtain().
 */
package com.garlavo.common.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import java.io.Serializable;

public class ToastInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EVERYCALL shows every request. OUTLIMITTIME lets MyToast drop a text already shown within
     * the limit seconds.
     */
    public enum MODEL {
        EVERYCALL(), OUTLIMITTIME()
    }

    //===========================FOR Message Pool ==========================

    private static ToastInfo mPool;

    /**
     * Guards the pool list and its size counter across threads.
     */
    private static Object mPoolSync = new Object();

    private static final int MAX_POOL_SIZE = 3;

    private static int sPoolSize = 0;

    /**
     * Pops the head of the list linked through mNext and clears its link, so the returned object
     * holds no pool reference. An empty pool falls back to a new instance.
     */
    public static ToastInfo obtain() {
        synchronized (mPoolSync) {
            if (mPool != null) {
                ToastInfo m = mPool;
                mPool = m.mNext;
                m.mNext = null;
                m.setDefault();
                sPoolSize--;
                return m;
            }
        }
        return new ToastInfo().setDefault();
    }

    /**
     * Pushes this instance only while fewer than MAX_POOL_SIZE are pooled; past three, it is
     * simply dropped. Callers must not use it afterwards, since obtain() will reset it for someone
     * else.
     */
    public void recycle() {
        synchronized (mPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = mPool;
                mPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * Resets every setting so a reused instance carries nothing over. The default model is
     * EVERYCALL, so the 60-second limit only matters once setModel() switches to OUTLIMITTIME.
     */
    private ToastInfo setDefault() {
        mText = "You're Off-Line Right Now.";
        mDuration = Toast.LENGTH_SHORT;
        mTextColor = Color.WHITE;
        mTextSize = 16;
        mSingleLine = false;
        mBackgroundColor = 0xEE282828;
        mLimitSeconds = 60;
        mModel = MODEL.EVERYCALL;
        mTextGravity = Gravity.LEFT;
        return this;
    }

    //======================================================================

    private ToastInfo mNext;

    private CharSequence mText;

    private int mDuration;

    private int mTextColor;

    private float mTextSize;

    private boolean mSingleLine;

    private int mBackgroundColor;

    /**
     * In seconds; MyToast multiplies it by 1000, and zero or less disables suppression.
     */
    private int mLimitSeconds;

    private MODEL mModel;

    private int mTextGravity;

    private ToastInfo() {
    }

    public CharSequence getText() {
        return mText;
    }

    public ToastInfo setText(CharSequence text) {
        this.mText = text;
        return this;
    }

    public int getDuration() {
        return mDuration;
    }

    public ToastInfo setDuration(int showDuration) {
        this.mDuration = showDuration;
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public ToastInfo setTextColor(int textColor) {
        this.mTextColor = textColor;
        return this;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public ToastInfo setTextSize(float textSize) {
        this.mTextSize = textSize;
        return this;
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public ToastInfo setSingleLine(boolean singleLine) {
        this.mSingleLine = singleLine;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public ToastInfo setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        return this;
    }

    public int getLimitSeconds() {
        return mLimitSeconds;
    }

    public ToastInfo setLimitSeconds(int limitSeconds) {
        this.mLimitSeconds = limitSeconds;
        return this;
    }

    public MODEL getModel() {
        return mModel;
    }

    public ToastInfo setModel(MODEL model) {
        this.mModel = model;
        return this;
    }

    public int getTextGravity() {
        return mTextGravity;
    }

    public ToastInfo setTextGravity(int textGravity) {
        this.mTextGravity = textGravity;
        return this;
    }
}
