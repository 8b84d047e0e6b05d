/*
 * A launcher fragment that, once its activity is created, tells the host application it has
 * launched and reads a launch duration from its arguments. It also records the start time on the
 * uptime clock and reads the device id. Subclasses report loading progress through the notify
 * methods, each of which forwards to the host application. They use getRemainingDuration to see
 * how much of the launch duration is left.
 */
package com.garlavo.android.nfl.library.ui.fragment.base;

import android.os.Bundle;
import android.os.SystemClock;

import com.garlavo.android.nfl.library.application.NFLBaseApplication;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.BaseCustomData;

import java.util.HashMap;

public abstract class NFLLauncherFragment extends NFLLooperFragment {
    /**
     * Used when no duration is given; because it is negative, getRemainingDuration returns 0 from
     * the start.
     */
    private static final int DEFAULT_SPLASH_DURATION = -1;

    public static final String EXTRA_LAUNCHER_DURATION = "com.garlavo.android.nfl.library.fragment.LauncherFragment.EXTRA_LAUNCHER_DURATION";

    private String mDeviceId;

    private int mLauncherDuration;

    private long mStartTimeMillis;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Notify the application that the launcher has started.
        getHostApplication().notifyApplicationLaunched();

        mLauncherDuration = readLauncherDuration(getArguments());
        // uptimeMillis is a monotonic clock, so the elapsed time is not affected by changes to the
        // wall clock.
        mStartTimeMillis = SystemClock.uptimeMillis();

        mDeviceId = DeviceUtil.getDeviceId(getActivity());
    }

    public final NFLBaseApplication getHostApplication() {
        // Throws ClassCastException if the activity's application is not an NFLBaseApplication,
        // and every notify method below goes through this cast.
        return (NFLBaseApplication) getActivity().getApplication();
    }

    public final String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Called when query server config is done.
     *
     * @param serverConfig The server configuration.
     */
    protected final void notifyServerConfigLoaded(HashMap<String, String> serverConfig) {
        getHostApplication().notifyServerConfigLoaded(serverConfig);
    }

    /**
     * Called when custom data created.
     *
     * @param customData The created custom data.
     */
    protected final void notifyCustomDataCreated(BaseCustomData customData) {
        getHostApplication().notifyCustomDataCreated(customData);
    }

    /**
     * Called when launcher has done all initialization jobs.
     */
    protected final void notifyInitialized() {
        getHostApplication().notifyInitialized();
    }

    protected final int getRemainingDuration() {
        // Computes start plus duration minus now, floored at 0. With a 3000 ms duration and 1200
        // ms elapsed it returns 1800, and once the elapsed time exceeds the duration it returns 0.
        return Math.max((int) (mStartTimeMillis - SystemClock.uptimeMillis() + mLauncherDuration), 0);
    }

    private static final int readLauncherDuration(Bundle args) {
        // Missing arguments, or arguments without the extra, both fall back to the default
        // duration.
        return args != null ? args.getInt(EXTRA_LAUNCHER_DURATION, DEFAULT_SPLASH_DURATION) : DEFAULT_SPLASH_DURATION;
    }
}
