/*
 * Phone sign-in screen on top of the shared base form. It inflates the phone layout and hides the
 * host activity's title bar. When the layout has a legal disclaimer, it adds an FAQ link from
 * config. Register and forgot-password are stacked as child fragments over the form, and back
 * presses pop them first. Cancel, success and failure are passed on to the host activity's events
 * listener.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.basename.activity.AccountSignInActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountSigninFragment extends AccountSigninFragment_Base {

    private IAccountSigninEventsListener mSigninListener;

    private TextView mLegalDisclaimer;

    // /////////////////////////////Lifecycle///////////////////////////////
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or this cast throws ClassCastException.
        mSigninListener = (IAccountSigninEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mSigninListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_account_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AccountSignInActivity) getActivity()).setTitleBarVisibile(false);
        mLegalDisclaimer = (TextView) view.findViewById(R.id.account_legal_disclaimer);
        if(mLegalDisclaimer != null) {
            // The link points at the URL stored under "faqURL" in the config.
            mLegalDisclaimer.setText(NFLUtils.addLinkToText(getString(R.string.ACCOUNT_SIGNIN_NLSERVICE_DESCRIPTION), "FAQ", ConfigManager.getValue("faqURL")));
            NFLUtils.setLinkListener(getActivity(), mLegalDisclaimer);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes a stacked register or forgot screen. Only with an empty child back
        // stack does the default handling run.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onRequrePasswordSuccess() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    // /////////////////////////////////////////////////////////////
    @Override
    protected void cancel() {
        // Runs the base step first, which forgets the stored name when remember-me is off, and
        // then tells the host.
        super.cancel();
        mSigninListener.onSignInCanceled();
    }

    @Override
    protected void register() {
        cleanError();
        // Added to the back stack so a back press removes the child and shows the form again.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.fragments_container, new AccountRegisterFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void forgetPassword() {
        cleanError();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.fragments_container, new AccountForgotFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onSigninTaskSuccess() {
        mSigninListener.onSignInSuccess();
    }

    @Override
    protected void onSigninTaskFailed(String error) {
        // The error text is not passed on. The host only learns that sign-in failed.
        mSigninListener.onSignInFailed();
    }

}
