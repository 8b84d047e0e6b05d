/*
 * Listens for account, message and free game broadcasts and for the account's preview time, and
 * forwards each as a call on the host activity, which must implement IMainEventsListener. The free
 * game receiver is registered in onCreate through the base class's registerReceiver. The account
 * receiver is registered on the activity in onStart and removed in onStop, so it only hears
 * broadcasts sent while the screen is started. onStart refreshes the preview state at once, and
 * every account change refreshes it again before the account page may open. The listener is set in
 * onAttach and cleared in onDetach.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.common.application.extra.Extras;

/**
 * Headless fragment of the main screens. It turns the app's account, message and free game
 * broadcasts, and the account's preview state, into calls on the host activity.
 */
public class MainFragment extends NFLBaseFragment {

    /**
     * The host activity, cast in onAttach and null after onDetach; the receivers and
     * refreshPreview call it without a null check.
     */
    private IMainEventsListener mEventsListener;

    /**
     * Registered only while the main screen is started, so the account screens' own broadcasts
     * do not open the account page again behind them.
     */
    private final BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // An account change always refreshes the preview panel first, and it opens the account
            // page only when the show-account-page extra is true; a missing extra counts as false.
            if (Extras.key(K.ACCOUNT_RECEIVER.ACTION).equals(action)) {
                refreshPreview();
                if (intent.getBooleanExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false)) {
                    mEventsListener.onShowAccountPage(intent.getExtras());
                }
            } else {
                // MESSAGE.ACTION_SHOW_ACCOUNT or SHOW_ACCOUNT_PAGE_RECEIVER.ACTION
                mEventsListener.onShowAccountPage(intent.getExtras());
            }
        }
    };

    private final BroadcastReceiver mFreeGameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered: the show-view action passes its extras on, and the
            // other one, ACTION_SHOW_FREEGAME_PAGE, opens the free game page with no data.
            if (Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW).equals(intent.getAction())) {
                mEventsListener.onShowFreeGame(intent.getExtras());
            } else {
                mEventsListener.onShowFreeGamePage();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the activity does not implement the listener, with the error
        // built by the base class's newClassCastException.
        if (!(activity instanceof IMainEventsListener)) {
            throw newClassCastException(activity, IMainEventsListener.class);
        }
        mEventsListener = (IMainEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The free game screen reports after it has finished, maybe before this screen restarts,
        // so these stay registered until onDestroy.
        IntentFilter filter = new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW));
        filter.addAction(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_PAGE));
        registerReceiver(mFreeGameReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        filter.addAction(Extras.key(K.MESSAGE.ACTION_SHOW_ACCOUNT));
        filter.addAction(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.ACTION));
        // This receiver is registered on the activity itself, paired with unregisterReceiver in
        // onStop, and registered afresh on every start.
        getActivity().registerReceiver(mAccountReceiver, filter);
        // Account broadcasts are not received while the screen is stopped, so the panel is brought
        // up to date here.
        refreshPreview();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mAccountReceiver);
        super.onStop();
    }

    /**
     * A running preview counts down the time it has left; an ended one shows that it ended; with
     * a subscription or no preview the panel goes, unless the free game is being watched, whose
     * banner stays.
     */
    final void refreshPreview() {
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        // A positive value is the time left, and PREVIEW_TIME_REMAINING_END selects the ended
        // branch. For example, 90000 ms left of a 600000 ms preview gives onPreviewStarted(90000,
        // 600000).
        long remaining = account.remainingPreviewMillis();
        if (remaining > 0) {
            mEventsListener.onPreviewStarted(remaining, account.getPreviewDuration());
        } else if (remaining == BaseAccount.PREVIEW_TIME_REMAINING_END) {
            mEventsListener.onPreviewStopped();
        } else if (!account.isWatchingFreeGame()) {
            mEventsListener.onPreviewDisabled();
        }
    }

    /**
     * The host activity implements this. Only the preview, account page and free game callbacks
     * are called from this fragment.
     */
    public interface IMainEventsListener {
        void onCountryChanged(String countryCode);

        void onPreviewDisabled();

        void onPreviewStarted(long remainingMillis, long previewMillis);

        void onPreviewStopped();

        void onShowAccountPage(Bundle bundle);

        void onShowFreeGame(Bundle bundle);

        void onShowFreeGamePage();

        void onRefreshGamesImmediately();

        void onRequestAccountPage();
    }
}
