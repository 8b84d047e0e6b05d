package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.compat.SystemUiCompat;

/**
 * A root container which fits the system windows.
 * <p/>
 * Padding set through {@code #setPadding(left,top,right,bottom)} is ignored; the padding of this
 * layout only comes from the system window insets.
 * <p/>
 * This widget looks up whether it is inside a {@code VideoView} (its parent, its parent's parent,
 * etc.). If so, it registers a callback to the {@code VideoView} to monitor its
 * isFullScreenSystemUiEnabled state {@link VideoView#isFullScreenSystemUiEnabled()}. While the
 * full screen system ui is enabled, the insets passed to {@code fitSystemWindows} are applied as
 * padding; when it gets disabled, the padding is reset.
 *
 * @see #setPadding(int, int, int, int)
 * @see #onAttachedToWindow()
 * @see #onDetachedFromWindow()
 * @see #fitSystemWindows(Rect)
 * @see #setSystemUiPadding(int, int, int, int)
 */
public class NFLFitSystemWindowsLayout extends FrameLayout {

    /**
     * Shared by every instance: it holds the last padding set by any layout. A layout enabled
     * before its own fitSystemWindows runs reuses this value.
     */
    static final Rect SYSTEM_UI_PADDING = new Rect();

    boolean mFitSystemWindowsCalled;
    boolean mFullScreenSystemUiEnabled;
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {

        public void onFullScreenSystemUiEnabled() {
            mFullScreenSystemUiEnabled = true;

            // let's check if the .fitSystemWindows() method is called first,
            // otherwise apply the last known system ui padding.
            if (!mFitSystemWindowsCalled) {
                Rect systemUiPadding = SYSTEM_UI_PADDING;
                setSystemUiPadding(
                        systemUiPadding.left,
                        systemUiPadding.top,
                        systemUiPadding.right,
                        systemUiPadding.bottom);
                // stands for : padding has been set, never call again.
                mFitSystemWindowsCalled = true;
            }
        }

        public void onFullScreenSystemUiShown() {
            // we don't care.
        }

        public void onFullScreenSystemUiHidden() {
            // we don't care.
        }

        public void onFullScreenSystemUiDisabled() {
            // Clearing also writes zeros into the shared rect. A later enable without fresh insets
            // then applies zero padding.
            mFullScreenSystemUiEnabled = false;
            setSystemUiPadding(0, 0, 0, 0);
        }
    };

    public NFLFitSystemWindowsLayout(Context context) {
        super(context);
        initialize(context);
    }

    public NFLFitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NFLFitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        SystemUiCompat.setFitsSystemWindows(this, true);
    }

    /**
     * Ignores every caller, XML padding included. Only setSystemUiPadding reaches the real
     * padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // do nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on every attach, so a re-attached layout waits for fresh insets instead of reusing
        // the last ones. The enabled state is read from the VideoView right after registering.
        mFitSystemWindowsCalled = false;
        mFullScreenSystemUiEnabled = false;
        VideoView video = findAncestralVideoView(this);
        if (video != null) {
            video.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            mFullScreenSystemUiEnabled = video.isFullScreenSystemUiEnabled();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mFullScreenSystemUiEnabled = false;
        // Looked up again here. The callbacks are only removed if the same VideoView is still an
        // ancestor.
        VideoView video = findAncestralVideoView(this);
        if (video != null) {
            video.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // let's check if the .fitSystemWindows() method is called first.
        mFitSystemWindowsCalled = true;
        // Insets become padding only while full screen system ui is on. Returning false leaves
        // them unconsumed for other views.
        if (mFullScreenSystemUiEnabled) {
            setSystemUiPadding(insets.left, insets.top, insets.right, insets.bottom);
            return false;
        } else {
            return super.fitSystemWindows(insets);
        }
    }

    /**
     * Records the padding for other instances, then bypasses the overridden no-op setPadding.
     */
    final void setSystemUiPadding(int left, int top, int right, int bottom) {
        SYSTEM_UI_PADDING.set(left, top, right, bottom);
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Checks the view itself first, then each ViewGroup parent. Returns null once the parent is
     * not a ViewGroup.
     */
    private static VideoView findAncestralVideoView(View view) {
        return (view instanceof VideoView)
                ? (VideoView) view
                : (view.getParent() instanceof ViewGroup)
                ? findAncestralVideoView((ViewGroup) view.getParent())
                : null;
    }
}
