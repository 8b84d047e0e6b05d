/*
 * Runs sign-in as a dialog that chains two background tasks. With credentials, a login task runs
 * first; a success code syncs cookies and starts a subscription check. With the auto sign-in flag,
 * only the subscription check runs. Whichever task finishes or fails reports one onSigninCallBack
 * to the listener found in onAttach, then dismisses the dialog. The tasks share the listener and
 * the argument bundle that onCreateDialog stores.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.AccountSignin;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.Subscription;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.assist.NFLDialogFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.util.StringUtil;

public class AccountSigninDialogFragment extends NFLDialogFragment {

    /**
     * Packs the typed credentials into the arguments so onCreateDialog takes the login path first.
     */
    public static void signin(FragmentManager fm, String userName,
                              String password) {

        Bundle args = new Bundle();
        args.putString(Extras.key(K.ACCOUNT.USERNAME), userName);
        args.putString(Extras.key(K.ACCOUNT.PASSWORD), password);

        AccountSigninDialogFragment signout = new AccountSigninDialogFragment();
        signout.setArguments(args);
        signout.show(fm);
    }

    /**
     * Sets only the auto sign-in flag, so onCreateDialog skips the login and goes straight to the
     * subscription check using the existing session.
     */
    public static void signin(FragmentManager fm) {

        Bundle args = new Bundle();
        args.putBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN), true);

        AccountSigninDialogFragment signout = new AccountSigninDialogFragment();
        signout.setArguments(args);
        signout.show(fm);
    }

    // //////////////////////////[Lifecycle]///////////////////////////////////
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener wins over the activity. With neither
        // implementing it, the activity cast throws ClassCastException.
        if (getParentFragment() instanceof IAccountSigninEventListener) {
            mListener = (IAccountSigninEventListener) getParentFragment();
        } else {
            mListener = (IAccountSigninEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a task that finishes after detach cannot reach the old host through this
        // reference.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void show(FragmentManager fm) {
        show(fm, "accountSignoutFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Stored before either task is built, because AccountSubscriptionTask reads mArguments in
        // its field initializer and both tasks read credentials from it.
        mArguments = getArguments();
        // A missing flag reads as false, so a bundle from the credential overload starts
        // AccountSigninTask.
        if (mArguments.getBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN))) {
            new AccountSubscriptionTask().execute();
        } else {
            new AccountSigninTask().execute();
        }
        return dialog;
    }

    // //////////////////////////////[Data Call]///////////////////////////////
    private class AccountSigninTask extends Task<AccountSignin> {

        private static final String CODE_LOGIN_SUCCESS = "loginsuccess";

        private static final String CODE_FUTURE_PRODUCT_ACCESS = "futureproductaccess";

        private static final String CODE_LOGIN_FAILED = "loginfailed";

        private static final String CODE_NO_PRODUCT_ACCESS = "noproductaccess";

        public AccountSigninTask() {
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean cancelable) {
            setMessage(getString(R.string.ACCOUNT_SIGNIN));
            return true;
        }

        @Override
        protected AccountSignin doInBackground() {
            return NFLAccountManager.login(
                    mArguments.getString(Extras.key(K.ACCOUNT.USERNAME)),
                    mArguments.getString(Extras.key(K.ACCOUNT.PASSWORD)), true);
        }

        @Override
        protected void onError(TaskError e, boolean isUserCanceled) {
            // Network-style failures keep the offline message. Only missing or unparsable data is
            // shown as a failed sign-in.
            String errorMessage = getResources().getString(R.string.APP_OFF_LINE_ERROR);
            if (e == TaskError.DATA_NOT_FOUND || e == TaskError.DATA_PARSE_ERROR) {
                errorMessage = getString(R.string.ACCOUNT_SIGNIN_FAILED);
            }
            mListener.onSigninCallBack(false, errorMessage, false);
            dismiss();
        }

        @Override
        protected void onPostExecute(AccountSignin info, boolean isUserCanceled) {
            // Codes are compared ignoring case, so "LoginSuccess" matches CODE_LOGIN_SUCCESS.
            // validate has already rejected a null info or code.
            final String code = info.getCode();
            if (code.equalsIgnoreCase(CODE_LOGIN_FAILED)) {
                mListener.onSigninCallBack(false,
                        getString(R.string.ACCOUNT_SIGNIN_FAILED), false);
                dismiss();
            } else if (code.equalsIgnoreCase(CODE_NO_PRODUCT_ACCESS)) {
                mListener.onSigninCallBack(false,
                        getString(R.string.ACCOUNT_POPUP_SIGN_OUT_TEXT_2), false);
                dismiss();
            } else if (code.equalsIgnoreCase(CODE_LOGIN_SUCCESS)
                    || code.equalsIgnoreCase(CODE_FUTURE_PRODUCT_ACCESS)) {
                // The dialog is not dismissed on this path. It stays open while the chained
                // subscription check runs, and that task dismisses it.
                NFLUtils.syncHttpCookies(getActivity(), info.getUrl());
                new AccountSubscriptionTask().execute();
            } else {
                mListener.onSigninCallBack(false, getString(R.string.ACCOUNT_SIGNIN_ACCTERROR),
                        false);
                dismiss();
            }
        }

        @Override
        protected boolean validate(AccountSignin info) {
            return (info != null && info.getCode() != null);
        }

    }

    private class AccountSubscriptionTask extends Task<Subscription> {
        /**
         * Starts as the inverse of the auto sign-in flag: false for auto sign-in and true after a
         * credential login. validate then overwrites it once a result arrives.
         */
        private boolean autoSignout = !mArguments.getBoolean(Extras.key(K.ACCOUNT.AUTO_SIGNIN));

        public AccountSubscriptionTask() {
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean cancelable) {
            setMessage(getString(R.string.ACCOUNT_LOADING_CHECKING_SUBSCRIPTION));
            return true;
        }

        @Override
        protected Subscription doInBackground() {
            return NFLAccountManager.checkSubscription();
        }

        @Override
        protected void onError(TaskError e, boolean isUserCanceled) {
            // Dropping the sign-in cookie keeps a half-finished session from looking signed in
            // after the check fails.
            NFLUtils.clearSigninCookie();
            String errorMessage = getString(R.string.APP_OFF_LINE_ERROR);
            if (e == TaskError.DATA_NOT_FOUND || e == TaskError.DATA_PARSE_ERROR) {
                errorMessage = getString(R.string.ACCOUNT_SIGNIN_FAILED);
            }
            // autoSignout tells the host whether to run a sign-out after the user dismisses the
            // error.
            mListener.onSigninCallBack(false, errorMessage, autoSignout);
            dismiss();
        }

        @Override
        protected void onPostExecute(Subscription info, boolean isUserCanceled) {
            // The remembered name is replaced only while the remember option is on, so a name the
            // user chose not to keep is never written here.
            if (SettingsUtil.isRememberUserName(getActivity())) {
                SettingsUtil.setUserName(getActivity(), info.getUserName());
            }

            // Copies the subscription into the shared current account before reporting success, so
            // the listener already sees the updated account.
            BaseAccount account = CustomData.getCurrentInstance().getAccount();
            account.setUserName(info.getUserName());
            account.setVIP(info.isVIP());
            account.setTeam(info.getTeam());
            account.setSubscription(info.getType());
            account.setExpiration(info.getExpiration());
            account.setLocProgramImage(info.getLocProgramImage());
            mListener.onSigninCallBack(true, null, false);
            dismiss();
        }

        @Override
        protected boolean validate(Subscription info) {
            // Example: blank user name and blank type gives false with autoSignout false. A name
            // with a blank type gives false with autoSignout true. A non-blank type gives true.
            if (info == null) {
                return false;
            } else {
                if (StringUtil.isAllBlankSpace(info.getUserName())
                        && StringUtil.isAllBlankSpace(info.getType())) {
                    autoSignout = false;
                    return false;
                } else {
                    autoSignout = true;
                    return !StringUtil.isAllBlankSpace(info.getType());
                }
            }
        }

    }

    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private IAccountSigninEventListener mListener;

    private Bundle mArguments;

    public interface IAccountSigninEventListener {
        public void onSigninCallBack(boolean success, String error, boolean autoSignout);
    }

}
