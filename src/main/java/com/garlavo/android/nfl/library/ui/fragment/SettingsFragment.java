/*
 * Settings screen that hosts a SettingsView and passes most of its requests on to the activity,
 * while handling the account popup and sign-out itself. onRequestAccountPage shows
 * SettingsAccountFragmnet as a child dialog when there is something to show, and that dialog's
 * callbacks come back here. Sign-out goes either through Adobe Pass logout or through
 * AccountSignoutDialogFragment, whose result triggers an account broadcast and a request for the
 * account page.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.SettingsView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;

public class SettingsFragment extends NFLBaseFragment implements SettingsAccountFragmnet.ISettingsAccountEventsListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener, SettingsView.ISettingsEventsListener {
    /**
     * interface to notify parent view.
     */
    private SettingsView.ISettingsEventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the listener.
        mEventsListener = (SettingsView.ISettingsEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    @Override
    public boolean onBackPressed() {
        boolean backed = false;
        // Child entries are popped before back goes to the base class.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            backed = true;
        } else {
            backed = super.onBackPressed();
        }
        return backed;
    }

    /**
     * callback from child view.
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onSignin() {
        // User name and subscription are cleared before the activity is asked for the account
        // page, so the account reads as signed out.
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        account.setSubscription(null);
        account.setUserName(null);
        mEventsListener.onRequestAccountPage();
    }

    @Override
    public void onSignout() {
        if (NFLManager.getInstance().isUsingAdobepass()) {
            NFLAdobePassAccount.getInstance().logout(getActivity(), null);
        } else {
            // Pops any child entry before the sign-out dialog is shown.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
            AccountSignoutDialogFragment.logout(getChildFragmentManager());
        }
    }

    /**
     * callback from child view.
     */
    @Override
    public void onSignoutCallBack(boolean signoutOK) {
        // The broadcast carries show-account-page false, and the page is then requested directly,
        // whatever signoutOK is.
        final Intent signoutIntent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        signoutIntent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getActivity().sendBroadcast(signoutIntent);

        mEventsListener.onRequestAccountPage();
    }

    /**
     * callback from child view.
     */
    @Override
    public void onLinkUrl(String url) {
        mEventsListener.onLinkUrl(url);
    }

    /**
     * callback from child view.
     */
    @Override
    public void onRequestAccountPage() {
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        // Shows the popup with Adobe Pass, a user name or a subscription; with no Adobe Pass and a
        // blank name and subscription, the request goes on to the activity instead.
        if (NFLManager.getInstance().isUsingAdobepass() || !StringUtil.isAllBlankSpace(account.getUserName())
                || !StringUtil.isAllBlankSpace(account.getSubscription())) {
            // show account popup
            SettingsAccountFragmnet accountFragmnet = new SettingsAccountFragmnet();
            accountFragmnet.show(getChildFragmentManager(), "SettingsAccountFragmnet");
        } else { // show sign in page if not sign in.
            mEventsListener.onRequestAccountPage();
        }
    }

    /**
     * callback from child view.
     */
    @Override
    public void onRequestHelpPage() {
        mEventsListener.onRequestHelpPage();
    }

    /**
     * callback from child view.
     */
    @Override
    public void onRequestClosedCaptionPage() {
        mEventsListener.onRequestClosedCaptionPage();
    }

    /**
     * Registers this fragment so the SettingsView callbacks above arrive here.
     */
    private void initComponent(View view) {
        ((SettingsView) view.findViewById(R.id.settings)).setOnSettingsChangedListener(this);
    }
}
