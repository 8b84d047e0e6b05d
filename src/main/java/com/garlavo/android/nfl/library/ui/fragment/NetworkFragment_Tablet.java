/*
 * Builds the tablet network screen from three child fragments: a schedule list in the left
 * container, a details pane holding either an archive or a guide fragment, and a video player. The
 * schedule and archive fragments call back through the two listener interfaces. Each play callback
 * creates a new player from an argument bundle and replaces the video container, and each
 * selection callback replaces the details container and retitles the schedule header.
 * mCurrentArchive is set by archive playback, cleared by live playback and copied into each new
 * archive details bundle. Account broadcasts run refreshStatus, which re-notifies the schedule and
 * recomputes the permission message. The callbacks rely on fields that initComponent sets in
 * onViewCreated.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

public class NetworkFragment_Tablet extends NFLBaseFragment implements NetworkArchiveFragment.INetworkArchiveEvetnListener, NetworkScheduleFragment.INetworkScheduleEvetnsListener {
    private NetworkScheduleFragment mScheduleFragmnet;
    private VideoPlayerFragment_Tablet mVideoPlayerFragment_Tablet;
    private Fragment mDetailsFragment;
    private Program mCurrentArchive;
    private TextView mPermissionView;
    private TextView mScheduleTitle;
    private NetworkArguments mArguments;

    /**
     * One receiver instance serves both actions registered in onViewCreated, so every account or
     * login-status broadcast lands here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // This extra decides whether a login-status change refreshes; it may be absent, giving
            // null.
            String description = intent.getStringExtra("com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION");

            // Login status changes only refresh when explicitly asked to; every other broadcast refreshes
            if (action.equals("com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED") && !"from logout".equals(description)) {
                // Worked cases for a login-status broadcast: description "Refresh" refreshes,
                // because the match ignores case; "from logout" skips this branch and refreshes in
                // the else; null or any other text does nothing.
                if ("refresh".equalsIgnoreCase(description)) {
                    refreshStatus();
                }
            } else {
                refreshStatus();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_network_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filters are registered separately, one per action, on the same receiver.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED"));
        initComponent(view);
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the back press first, and only if it reports handling it is the base
        // class skipped.
        if (mVideoPlayerFragment_Tablet != null && mVideoPlayerFragment_Tablet.onBackPressed()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onPlayNetworkLive(boolean currentPlayNetworkFullscreen) {
        // With the archive cleared, the next archive details fragment is built with no playing
        // program, and the visible archive list loses its selected row through INVALID_POSITION.
        mCurrentArchive = null;
        if (mDetailsFragment != null && mDetailsFragment instanceof NetworkArchiveFragment) {
            ((NetworkArchiveFragment) mDetailsFragment).setSelection(AdapterView.INVALID_POSITION);
        }
        // Each play creates a fresh player that replaces the previous one; the field always tracks
        // the latest instance, which onBackPressed and resetNetworkAccessState consult.
        mVideoPlayerFragment_Tablet = new VideoPlayerFragment_Tablet();
        // The fullscreen flag is read from mArguments, which only initComponent sets, so this must
        // not run before onViewCreated.
        Bundle videoParams = VideoArguments.createNetworkLiveArguments(true, mArguments.fullscreen, false);
        // Live and archive playback both attach the same live fullscreen bundle under the
        // fullscreen key.
        videoParams.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createLiveBundle());
        mVideoPlayerFragment_Tablet.setArguments(videoParams);
        getChildFragmentManager().beginTransaction().replace(R.id.network_video_container, mVideoPlayerFragment_Tablet).commit();
    }

    @Override
    public void onPlayNetworkArchive(AppConfig.AppConfig_Shows.Show.Season season, Program network) {
        // Stored so that a later onNetwrokArchiveSelected can hand the playing program to the new
        // details fragment.
        mCurrentArchive = network;
        mScheduleFragmnet.onPlayNetworkArchive();
        mVideoPlayerFragment_Tablet = new VideoPlayerFragment_Tablet();
        Bundle videoParams = VideoArguments.createNetworkArchiveArguments(season.getSeasonValue(), network.getId(), network.getName(), false);
        videoParams.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createLiveBundle());
        mVideoPlayerFragment_Tablet.setArguments(videoParams);
        getChildFragmentManager().beginTransaction().replace(R.id.network_video_container, mVideoPlayerFragment_Tablet).commit();
        // Archive playback hides the permission message without rechecking access.
        mPermissionView.setVisibility(View.GONE);
    }

    @Override
    public void onNetwrokArchiveSelected(AppConfig.AppConfig_Shows.Show show) {
        mScheduleTitle.setText(show.getName());
        // mCurrentArchive is null here before any archive has played or after live playback, so
        // the bundle may carry no program.
        Bundle detailsFragmentParam = NetworkArguments.createNetworkArchiveBundle(show, mCurrentArchive);
        mDetailsFragment = new NetworkArchiveFragment();
        mDetailsFragment.setArguments(detailsFragmentParam);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.network_details_container, mDetailsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onNetworkGuideSelected(Epgs epg) {
        mScheduleTitle.setText(getString(R.string.NETWORK_SCHEDULE));
        Bundle detailsFragmentParam = NetworkArguments.createNetworkGuideBundle(epg);
        mDetailsFragment = new NetworkGuideFragment();
        mDetailsFragment.setArguments(detailsFragmentParam);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.network_details_container, mDetailsFragment);
        // commitAllowingStateLoss does not throw if the host state is already saved, unlike the
        // plain commit used for archive selection, but the swap may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Always reports the selection as handled.
        return true;
    }

    private void initComponent(View view) {
        mPermissionView = (TextView) findViewById(R.id.network_video_error);
        mScheduleTitle = (TextView) view.findViewById(R.id.network_schedule_title);
        // On first creation no player exists yet, so this takes the permission-check branch and
        // sets the message before any playback.
        resetNetworkAccessState();
        Bundle arguments = getArguments();
        // Without arguments a default network bundle with both flags true is used, and it is
        // passed on to the schedule below.
        if (arguments == null) {
            arguments = NetworkArguments.createNetworkBundle(true, true);
        }
        mArguments = NetworkArguments.newInstance(arguments);
        // After recreation the child manager can already hold the schedule in this container, so
        // it is looked up first to avoid a second instance.
        Fragment restoredSchedule = getChildFragmentManager().findFragmentById(R.id.left_fragment_container);
        if (restoredSchedule instanceof NetworkScheduleFragment) {
            mScheduleFragmnet = (NetworkScheduleFragment) restoredSchedule;
        } else {
            mScheduleFragmnet = new NetworkScheduleFragment();
            mScheduleFragmnet.setArguments(arguments);
            // Uses add rather than replace; a restored schedule fragment is reused instead of added again.
            getChildFragmentManager().beginTransaction().add(R.id.left_fragment_container, mScheduleFragmnet).commit();
        }
    }

    private void resetNetworkAccessState() {
        // With a player attached, the player handles the account change itself and the message
        // stays hidden.
        if (mVideoPlayerFragment_Tablet != null && mVideoPlayerFragment_Tablet.isAdded()) {
            mVideoPlayerFragment_Tablet.onAccountChanged();
            mPermissionView.setVisibility(View.GONE);
        } else {
            // The two checks differ only in the boolean, live versus archive.
            int networkLiveStatus = PermissionUtil.checkPermission(1, true);
            int networkArchiveStatus = PermissionUtil.checkPermission(1, false);
            // The message shows only when both checks are nonzero: live 0 and archive 6 hides it;
            // live 6 and archive 3 shows the configured text; live 2 and archive 3 shows the
            // subscription string.
            if (networkLiveStatus != 0 && networkArchiveStatus != 0) {
                if (6 == networkLiveStatus || 6 == networkArchiveStatus) {
                    mPermissionView.setText(ConfigManager.getValue("disableVideoMsg"));
                } else {
                    mPermissionView.setText(getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT));
                }
                mPermissionView.setVisibility(View.VISIBLE);
            } else {
                mPermissionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The schedule is null-checked before notifying, and the permission state is recomputed on
     * every call.
     */
    final void refreshStatus() {
        if (mScheduleFragmnet != null) {
            mScheduleFragmnet.notifyDataSetChanged();
        }
        resetNetworkAccessState();
    }
}
