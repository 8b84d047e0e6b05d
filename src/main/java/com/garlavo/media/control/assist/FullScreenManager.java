/*
 * Makes a target view fill the screen by stretching it and each ancestor below a root, hiding
 * their siblings, and hiding the system bars through system UI visibility flags or the window's
 * fullscreen flag, with an optional forced orientation. Entering records each changed value in a
 * FullscreenToken, whose presence is what isFullScreen reports, and exiting replays those records
 * and drops the token. A listener on the target feeds system UI changes into shown/hidden
 * tracking. That tracking fires the overridable hooks and schedules a delayed hide through a
 * Handler when the bars disappear less than a second after appearing. The orientation set here
 * takes effect on the next entry.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;
import com.garlavo.media.control.compat.SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat;

import java.util.LinkedList;

/**
 * Subclasses override the four protected hooks to react to system UI being enabled, disabled,
 * shown or hidden; each has an empty body here.
 */
public class FullScreenManager {

    /**
     * Window in milliseconds after the bars appear; a hide inside it schedules another hide
     * request for the rest of the window.
     */
    private static final long MIN_HIDE_SYSTEM_UI_INTERVAL = 1000;
    private static final int MESSAGE_HIDE_SYSTEM_UI = 1;

    private final View mTarget;
    private final View mRoot;

    /**
     * True only while in full screen with system UI supported; changed solely in
     * setFullScreenSystemUiEnabled so the hooks fire once per change.
     */
    private boolean mFullScreenSystemUiEnabled;
    /**
     * Last shown state seen; compared so that repeated identical notifications are ignored.
     */
    private boolean mFullScreenSystemUiShown;
    private boolean mFullScreenSystemUiSupported;
    /**
     * Animation clock time of the latest switch to shown, read by the delayed-hide calculation.
     */
    private long mFullScreenSystemUiShownTimeMillis;

    /**
     * Created on the first delayed hide and reused afterwards.
     */
    private Handler mFullScreenSystemUiHandler;
    /**
     * Non-null exactly while in full screen; holds everything needed to undo entry.
     */
    private FullscreenToken mFullscreenToken;

    /**
     * SCREEN_ORIENTATION_UNSPECIFIED means the activity's orientation is left alone.
     */
    private int mFullScreenOrientation;

    public FullScreenManager(View target) {
        this(target, null);
    }

    public FullScreenManager(View target, View root) {

        if (target == null) throw new NullPointerException("Target cannot be null.");

        mTarget = target;
        // The root bounds the upward walk; by default it is the top of the hierarchy, so every
        // ancestor below it is stretched.
        mRoot = root != null ? root : target.getRootView();

        mFullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Passes true so that real system changes drive the hooks and the delayed hide.
        SystemUiCompat.setOnSystemUiVisibilityChangeListener(target,
                new OnSystemUiVisibilityChangeListenerCompat() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        FullScreenManager.this.onSystemUiVisibilityChange(visibility, true);
                    }
                });

    }

    public void setFullScreen(boolean toFullscreen) {
        // No-op when already in the requested state, so repeated calls neither record twice nor
        // fire hooks.
        if (toFullscreen != isFullScreen()) {
            if (toFullscreen) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
            // Runs after entry or exit; enabled becomes supported AND toFullscreen.
            setFullScreenSystemUiEnabled(mFullScreenSystemUiSupported, toFullscreen);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
    }

    public void setFullScreenSystemUiSupported(boolean supportFullScreenSystemUi) {

        // Requested support counts only if SystemUiCompat reports platform support.
        final boolean supported = supportFullScreenSystemUi && SystemUiCompat.isSystemUiSupported();
        mFullScreenSystemUiSupported = supported;
        setFullScreenSystemUiEnabled(supported, isFullScreen());

        if (supported) {
            // Syncs the shown state with the current flags; updateController false means no hooks
            // fire and no hide is scheduled.
            onSystemUiVisibilityChange(SystemUiCompat.getSystemUiVisibility(mTarget), false);
        }
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        // Ignored unless in full screen with supported system UI.
        if (isFullScreenSystemUiEnabled()) {
            if (shown) {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN);
            } else {
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            }
        }
    }

    public boolean isFullScreen() {
        return mFullscreenToken != null;
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenSystemUiEnabled;
    }

    /**
     * Called each time the enabled state turns true, from setFullScreen or
     * setFullScreenSystemUiSupported.
     */
    protected void onFullScreenSystemUiEnabled() {
        // do noting.
    }

    /**
     * Called each time the enabled state turns false.
     */
    protected void onFullScreenSystemUiDisabled() {
        // do noting.
    }

    /**
     * Called only from the target's visibility listener, and only while enabled.
     */
    protected void onFullScreenSystemUiShown() {
        // do noting.
    }

    protected void onFullScreenSystemUiHidden() {
        // do noting.
    }

    private void enterFullScreen() {

        if (!isFullScreen()) {

            if (mFullscreenToken != null) {
                mFullscreenToken.destroy();
            } else {
                // The token must exist before updateScreen, which stores the previous system UI
                // flags and orientation in it.
                mFullscreenToken = new FullscreenToken();
            }
            updateScreen(true);
            enterFullScreen(mTarget, false);
        }
    }

    /**
     * Recursive walk: each call stretches one view, hides its siblings, then repeats on its
     * parent. allLayerFullScreen is false for the target itself, so only ancestors lose their
     * padding.
     */
    private void enterFullScreen(View target, boolean allLayerFullScreen) {

        if (target != null) {

            final FullscreenToken token = mFullscreenToken;

            ViewGroup.LayoutParams params = target.getLayoutParams();
            if (params != null) {

                LayoutToken layoutToken = null;

                // Handle size.
                layoutToken = processSize(target, params, layoutToken);

                // Handle margin.
                layoutToken = processMargin(target, params, layoutToken);

                if (allLayerFullScreen) {
                    layoutToken = processPadding(target, layoutToken);
                }

                // A view that was already MATCH_PARENT with no margins or cleared padding yields
                // no token, so nothing is restored for it.
                if (layoutToken != null) {
                    if (token.layoutTokens == null) {
                        token.layoutTokens = new LinkedList<LayoutToken>();
                    }
                    token.layoutTokens.add(layoutToken);
                }
            }

            // Handle view and controls visibility.
            ViewParent p = target.getParent();
            // Stops at the root or at a non-ViewGroup parent; otherwise siblings at this level are
            // hidden.
            if (p != mRoot && p instanceof ViewGroup) {

                ViewGroup parent = (ViewGroup) p;
                int childCount = parent.getChildCount();

                View child;
                for (int i = 0; i < childCount; i++) {
                    child = parent.getChildAt(i);
                    if (child == target) continue;

                    boolean shouldHide = false;
                    // Only VISIBLE and INVISIBLE siblings are recorded and set GONE; a sibling
                    // already GONE is skipped and stays gone on exit. For example, a visible
                    // toolbar beside the player becomes GONE and later VISIBLE again.
                    switch (child.getVisibility()) {
                        case View.VISIBLE: {
                            if (token.visibleTokens == null) {
                                token.visibleTokens = new LinkedList<View>();
                            }
                            token.visibleTokens.add(child);
                            shouldHide = true;
                            break;
                        }
                        case View.INVISIBLE: {
                            if (token.invisibleTokens == null) {
                                token.invisibleTokens = new LinkedList<View>();
                            }
                            token.invisibleTokens.add(child);
                            shouldHide = true;
                            break;
                        }
                    }
                    if (shouldHide) child.setVisibility(View.GONE);
                }

                // Climb one level with padding clearing on.
                enterFullScreen(parent, true);
            } else {
                // Layout is requested once, on the topmost view changed.
                target.requestLayout();
            }
        }
    }

    private void exitFullScreen() {

        if (isFullScreen()) {

            final FullscreenToken token = mFullscreenToken;

            if (token != null) {

                // Runs before the token is discarded because it reads the saved flags and
                // orientation.
                updateScreen(false);

                // Restore controls properties.
                if (token.layoutTokens != null) {

                    // When only margins or padding were recorded, width and height revert to the
                    // constructor's MATCH_PARENT, the value entry had already left in place.
                    for (LayoutToken i : token.layoutTokens) {

                        i.view.setPadding(i.leftPadding, i.topPadding, i.rightPadding, i.bottomPadding);

                        ViewGroup.LayoutParams params = i.view.getLayoutParams();
                        if (params != null) {

                            params.width = i.width;
                            params.height = i.height;

                            if (params instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) params).topMargin = i.topMargin;
                                ((ViewGroup.MarginLayoutParams) params).leftMargin = i.leftMargin;
                                ((ViewGroup.MarginLayoutParams) params).rightMargin = i.rightMargin;
                                ((ViewGroup.MarginLayoutParams) params).bottomMargin = i.bottomMargin;
                            }
                        }

                    }
                }

                // Restore controls visibility.
                if (token.visibleTokens != null) {
                    // Each sibling returns to the exact visibility it had on entry.
                    for (View i : token.visibleTokens) {
                        i.setVisibility(View.VISIBLE);
                    }
                }

                if (token.invisibleTokens != null) {
                    for (View i : token.invisibleTokens) {
                        i.setVisibility(View.INVISIBLE);
                    }
                }

                token.destroy();
                mFullscreenToken = null;
            }
        }
    }

    /**
     * Applies or undoes the window-level part of full screen: system bars and orientation. On exit
     * the branch is chosen by what entry saved, not by the current support setting.
     */
    private void updateScreen(boolean isFullScreen) {

        Activity activity = getActivity(mTarget);

        if (isFullScreen) {

            if (mFullScreenSystemUiSupported) {
                // Saves the prior flags; a non-null systemUiToken later selects the flags path on
                // exit.
                mFullscreenToken.systemUiToken = SystemUiCompat.getSystemUiVisibility(mTarget);
                setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            } else {
                if (activity != null) {
                    // Fallback when system UI is unsupported: the window fullscreen flag, cleared
                    // again on exit.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            // Orientation is saved only when one is forced; a null screenOrientationToken on exit
            // leaves orientation untouched.
            if (activity != null && mFullScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                int requestedOrientation = activity.getRequestedOrientation();
                mFullscreenToken.screenOrientationToken = requestedOrientation;
                if (requestedOrientation != mFullScreenOrientation) {
                    activity.setRequestedOrientation(mFullScreenOrientation);
                }
            }

        } else {

            if (mFullscreenToken.systemUiToken != null) {
                setSystemUiVisibility(mFullscreenToken.systemUiToken);
            } else {
                if (activity != null) {
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            if (activity != null && mFullscreenToken.screenOrientationToken != null) {
                if (mFullscreenToken.screenOrientationToken != activity.getRequestedOrientation()) {
                    activity.setRequestedOrientation(mFullscreenToken.screenOrientationToken);
                }
            }
        }
    }

    /**
     * Example: supported true and leaving full screen gives false, so onFullScreenSystemUiDisabled
     * runs.
     */
    private void setFullScreenSystemUiEnabled(boolean systemUiSupported, boolean fullScreen) {

        final boolean enabled = systemUiSupported && fullScreen;

        if (mFullScreenSystemUiEnabled != enabled) {
            mFullScreenSystemUiEnabled = enabled;
            if (enabled) {
                onFullScreenSystemUiEnabled();
            } else {
                onFullScreenSystemUiDisabled();
            }
        }
    }

    /**
     * Cancels any pending delayed hide so an explicit request wins.
     */
    final void setSystemUiVisibility(int visibility) {
        if (mFullScreenSystemUiHandler != null) {
            mFullScreenSystemUiHandler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
        }
        SystemUiCompat.setSystemUiVisibility(mTarget, visibility);
    }

    /**
     * Acts only on a real change between shown and hidden. updateController selects whether hooks
     * and delayed hides happen.
     */
    final void onSystemUiVisibilityChange(int visibility, boolean updateController) {

        final boolean shown = SystemUiCompat.isSystemUIShown(visibility);
        if (mFullScreenSystemUiShown != shown) {

            mFullScreenSystemUiShown = shown;

            if (shown) {
                // Only the time of showing is kept; the hide branch measures from it.
                mFullScreenSystemUiShownTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            }

            if (mFullScreenSystemUiHandler != null) {
                // Any pending hide is cancelled on every state change.
                mFullScreenSystemUiHandler.removeMessages(MESSAGE_HIDE_SYSTEM_UI);
            }

            if (updateController && isFullScreenSystemUiEnabled()) {

                if (!shown) {
                    // Example: shown at 5000 and hidden at 5300 gives delta 300, so a hide is sent
                    // after 700 ms. Hidden at 6200 gives delta 1200 and nothing is scheduled.
                    long delta = AnimationUtils.currentAnimationTimeMillis() - mFullScreenSystemUiShownTimeMillis;
                    if (delta < MIN_HIDE_SYSTEM_UI_INTERVAL) {
                        Handler handler = mFullScreenSystemUiHandler;
                        if (handler == null) {
                            // Handler(Callback) binds to the Looper of the thread that creates it.
                            handler = new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    setSystemUiVisibility(SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
                                    return true;
                                }
                            });
                            mFullScreenSystemUiHandler = handler;
                        }

                        // Math.max keeps the delay non-negative.
                        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SYSTEM_UI, Math.max(MIN_HIDE_SYSTEM_UI_INTERVAL - delta, 0));
                    }
                }

                if (shown) {
                    onFullScreenSystemUiShown();
                } else {
                    onFullScreenSystemUiHidden();
                }
            }
        }
    }

    /**
     * Records the original size only when either dimension is not MATCH_PARENT. For example,
     * 640x360 is saved and both become MATCH_PARENT. The token passed in is reused, so each view
     * gets at most one.
     */
    private LayoutToken processSize(View target, ViewGroup.LayoutParams params, LayoutToken token) {

        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (token == null) token = new LayoutToken(target);
            token.width = params.width;
            token.height = params.height;

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return token;
    }

    /**
     * Only MarginLayoutParams are touched, and all-zero margins record nothing.
     */
    private static LayoutToken processMargin(View target, ViewGroup.LayoutParams params, LayoutToken token) {

        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
            if (lp.topMargin != 0 || lp.leftMargin != 0 || lp.rightMargin != 0
                    || lp.bottomMargin != 0) {

                if (token == null) token = new LayoutToken(target);
                token.topMargin = lp.topMargin;
                token.leftMargin = lp.leftMargin;
                token.rightMargin = lp.rightMargin;
                token.bottomMargin = lp.bottomMargin;

                lp.topMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                lp.bottomMargin = 0;
            }
        }

        return token;
    }

    /**
     * Called for ancestors only; non-zero padding is saved and then zeroed.
     */
    private static LayoutToken processPadding(View target, LayoutToken token) {

        final int topPadding = target.getPaddingTop();
        final int leftPadding = target.getPaddingLeft();
        final int rightPadding = target.getPaddingRight();
        final int bottomPadding = target.getPaddingBottom();

        if (topPadding != 0 || leftPadding != 0 || rightPadding != 0 || bottomPadding != 0) {

            if (token == null) token = new LayoutToken(target);
            token.topPadding = topPadding;
            token.leftPadding = leftPadding;
            token.rightPadding = rightPadding;
            token.bottomPadding = bottomPadding;

            target.setPadding(0, 0, 0, 0);
        }

        return token;
    }

    /**
     * Returns null unless the view's context is itself an Activity; callers then skip window flags
     * and orientation.
     */
    private static Activity getActivity(View view) {
        if (view != null) {
            final Context context = view.getContext();
            if (context instanceof Activity) return (Activity) context;
        }
        return null;
    }

    /**
     * Snapshot of one view's size, margins and padding before entry; fields that were not recorded
     * keep constructor values that leave the view unchanged on restore.
     */
    private static class LayoutToken {

        public final View view;
        public int width;
        public int height;
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;

        public int topPadding;
        public int leftPadding;
        public int rightPadding;
        public int bottomPadding;

        public LayoutToken(View view) {
            this.view = view;
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Keep the current padding so that views whose padding is left untouched are restored as they were.
            this.topPadding = view.getPaddingTop();
            this.leftPadding = view.getPaddingLeft();
            this.rightPadding = view.getPaddingRight();
            this.bottomPadding = view.getPaddingBottom();
        }

    }

    /**
     * Lists are created on first use; null means nothing of that kind was recorded.
     */
    private static final class FullscreenToken {

        private Integer systemUiToken;
        private Integer screenOrientationToken;

        private LinkedList<LayoutToken> layoutTokens;
        private LinkedList<View> visibleTokens;
        private LinkedList<View> invisibleTokens;

        /**
         * Drops the recorded views, layouts and orientation.
         */
        private void destroy() {
            screenOrientationToken = null;
            layoutTokens = null;
            visibleTokens = null;
            invisibleTokens = null;
        }
    }

}
