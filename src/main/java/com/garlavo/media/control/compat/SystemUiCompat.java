/*
 * Wraps the View system-UI visibility API behind an implementation chosen once at class load: from
 * API 16 calls go to the real View methods, while below it the setters do nothing and the getters
 * return false or 0. The flag constants re-export View values, and the generate helpers combine
 * them into show and hide masks, four of which are precomputed. isSystemUIShown reads such a mask
 * back.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class SystemUiCompat {

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_VISIBLE = View.SYSTEM_UI_FLAG_VISIBLE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LOW_PROFILE = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Computed at class initialization from the flags declared above: SHOW with false is 0, HIDE
     * with false is LOW_PROFILE alone, SHOW_FULL_SCREEN is LAYOUT_FULLSCREEN plus
     * LAYOUT_HIDE_NAVIGATION, and HIDE_FULL_SCREEN adds FULLSCREEN, HIDE_NAVIGATION and
     * LOW_PROFILE to those two.
     */
    public static final int SYSTEM_UI_SHOW = generateShowFlags(false);
    public static final int SYSTEM_UI_HIDE = generateHideFlags(false);
    public static final int SYSTEM_UI_SHOW_FULL_SCREEN = generateShowFlags(true);
    public static final int SYSTEM_UI_HIDE_FULL_SCREEN = generateHideFlags(true);

    static SystemUiCompatImpl IMPL;

    static {
        // API 16 and up get the real View calls; older levels get the inert implementation.
        if(android.os.Build.VERSION.SDK_INT >= 16)
            IMPL = new JBSystemUiCompatImpl();
        else
            IMPL = new BaseSystemUiCompatImpl();
    }

    private SystemUiCompat() {
    }

    /**
     * True only with the API 16+ implementation, so callers can check it before relying on
     * visibility changes.
     */
    public static boolean isSystemUiSupported(){
        return IMPL.isSystemUiSupported();
    }

    public static int getSystemUiVisibility(View handler) {
        return IMPL.getSystemUiVisibility(handler);
    }

    public static void setFitsSystemWindows(View handler, boolean fitSystemWindows) {
        IMPL.setFitsSystemWindows(handler, fitSystemWindows);
    }

    public static void setSystemUiVisibility(View handler, int visibility) {
        IMPL.setSystemUiVisibility(handler, visibility);
    }

    public static void setOnSystemUiVisibilityChangeListener(View handler, OnSystemUiVisibilityChangeListenerCompat listener){
        IMPL.setOnSystemUiVisibilityChangeListener(handler, listener);
    }

    /**
     * Only the three hiding bits count and layout bits are ignored: SYSTEM_UI_SHOW_FULL_SCREEN
     * gives true because it carries only layout bits, while SYSTEM_UI_HIDE gives false because of
     * LOW_PROFILE.
     */
    public static final boolean isSystemUIShown(int visibility){
        return (visibility & (SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN)) == 0;
    }

    public static final int generateShowFlags(boolean isFullScreen){
        // The single flag drives both full-screen and navigation hiding.
        return generateShowFlags(isFullScreen, isFullScreen);
    }

    /**
     * Show masks hold only layout bits, so the bars become visible while the layout flags stay
     * set.
     */
    public static final int generateShowFlags(boolean isFullScreen, boolean isHideNavigation){
        int systemUIFlag = 0;
        if (isFullScreen) {
            systemUIFlag |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (isHideNavigation) {
            systemUIFlag |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        return systemUIFlag;
    }

    public static final int generateHideFlags(boolean isFullScreen){
        return generateHideFlags(isFullScreen, isFullScreen);
    }

    public static final int generateHideFlags(boolean isFullScreen, boolean isHideNavigation){
        // Every hide mask starts with LOW_PROFILE, so even false, false yields a non-zero mask
        // that isSystemUIShown reports as hidden.
        int systemUIFlag = SYSTEM_UI_FLAG_LOW_PROFILE;
        if(isFullScreen) {
            systemUIFlag |= SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if(isHideNavigation) {
            systemUIFlag |= SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        return systemUIFlag;
    }

    interface SystemUiCompatImpl {
        boolean isSystemUiSupported();
        int getSystemUiVisibility(View handler);
        void setFitsSystemWindows(View handler, boolean fitSystemWindows);
        void setSystemUiVisibility(View handler, int visibility);
        void setOnSystemUiVisibilityChangeListener(View handler, OnSystemUiVisibilityChangeListenerCompat listener);
    }

    /**
     * Interface definition for a callback to be invoked when the system UI visibility changes.
     */
    public interface OnSystemUiVisibilityChangeListenerCompat {
        /**
         * @param visibility The new system UI visibility flags.
         */
        void onSystemUiVisibilityChange(int visibility);
    }

    /**
     * Below API 16 nothing is applied and visibility always reads 0, which isSystemUIShown treats
     * as shown.
     */
    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported(){
            return false;
        }

        @Override
        public int getSystemUiVisibility(View handler) {
            return 0;
        }

        @Override
        public void setFitsSystemWindows(View handler, boolean fitSystemWindows) {
            // ignored..
        }

        @Override
        public void setSystemUiVisibility(View handler, int visibility) {
            // ignored..
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View handler, OnSystemUiVisibilityChangeListenerCompat listener) {
            // ignored...
        }
    }

    @TargetApi(16)
    static class JBSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported(){
            return true;
        }

        @Override
        public int getSystemUiVisibility(View handler) {
            // A null view reads as 0, the same as fully shown.
            return handler != null ? handler.getSystemUiVisibility() : 0;
        }

        @Override
        public void setFitsSystemWindows(View handler, boolean fitSystemWindows) {
            // Null views are ignored here and in the other setters.
            if (handler != null) {
                handler.setFitsSystemWindows(fitSystemWindows);
            }
        }

        @Override
        public void setSystemUiVisibility(View handler, int visibility) {
            if (handler != null) {
                handler.setSystemUiVisibility(visibility);
            }
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View handler, final OnSystemUiVisibilityChangeListenerCompat listener) {
            if (handler != null) {
                // The adapter replaces any listener already on the view; passing a null listener
                // still installs it, so later changes are dropped.
                handler.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) {
                            listener.onSystemUiVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }
}
