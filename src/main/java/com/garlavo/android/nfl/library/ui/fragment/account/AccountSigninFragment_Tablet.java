/*
 * Tablet sign-in screen built on the shared base form. Register and forgot-password open as child
 * fragments in their own containers while the form root is hidden. Back navigation and the close
 * button pop that child and show the form again. When nothing is stacked, the close button
 * finishes the activity. Results go to the host activity's events listener.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;

public class AccountSigninFragment_Tablet extends AccountSigninFragment_Base implements View.OnClickListener {

    private ViewGroup mSigninRoot;

    private IAccountSigninEventsListener mSigninListener;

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
        return inflater.inflate(R.layout.nl_fragment_account_signin_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View closeBtn = findViewById(R.id.account_close_btn);
        closeBtn.setOnClickListener(this);

        mSigninRoot = (ViewGroup) findViewById(R.id.account_signin_root);
    }

    @Override
    public void onDestroyView() {
        // Clears the user-name error and empties the password before the view is torn down.
        cleanError();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Popping a child screen must restore the form hidden by register or forgetPassword.
        // Returning true consumes the back press.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            mSigninRoot.setVisibility(View.VISIBLE);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onRequrePasswordSuccess() {
        // Closes the forgot screen if it is stacked. Otherwise the whole activity finishes.
        if (!onBackPressed()) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_close_btn:
                // The close button first leaves a stacked child screen and only finishes the
                // activity from the form itself.
                if (!onBackPressed()) {
                    getActivity().finish();
                }
                break;

            default:
                break;
        }

    }

    // ////////////////////////////////////////////////////////////////////

    @Override
    protected void cancel() {
        super.cancel();
        mSigninListener.onSignInCanceled();
    }

    @Override
    protected void register() {
        cleanError();
        // The form is hidden, not removed, so back navigation can show it again with its field
        // contents.
        mSigninRoot.setVisibility(View.INVISIBLE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.register_container, new AccountRegisterFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void forgetPassword() {
        cleanError();
        mSigninRoot.setVisibility(View.INVISIBLE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The forgot screen goes into a different container from the register screen.
        ft.add(R.id.account_container, new AccountForgotFragment());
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
