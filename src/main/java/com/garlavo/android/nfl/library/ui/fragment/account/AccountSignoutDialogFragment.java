/*
 * Shows a dialog while a background task signs the user out, then reports the outcome to a
 * listener. The listener is the parent fragment if it implements IAccountSignoutEventListener,
 * otherwise the host activity; it is bound in onAttach and cleared in onDetach. Building the
 * dialog starts LogoutTask. Both of its completion paths dismiss the dialog and clear the account
 * and cookies, and differ only in the flag sent to onSignoutCallBack.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.AccountSignout;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.assist.NFLDialogFragment;
import com.garlavo.android.nfl.library.dao.parser.AccountParser;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;

public class AccountSignoutDialogFragment extends NFLDialogFragment {
    public interface IAccountSignoutEventListener {
        public void onSignoutCallBack(boolean isSuccess);
    }

    private IAccountSignoutEventListener mListener;

    /**
     * Shows a new instance under the tag "AccountSignoutFragment". Showing it leads to
     * onCreateDialog, which starts the sign-out, so callers need no further call.
     */
    public static AccountSignoutDialogFragment logout(FragmentManager manager) {
        final AccountSignoutDialogFragment dialog = new AccountSignoutDialogFragment();
        dialog.show(manager,"AccountSignoutFragment");
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the interface takes priority. Otherwise the activity
        // must implement it, or the cast throws ClassCastException.
        if(getParentFragment() != null && getParentFragment() instanceof IAccountSignoutEventListener){
            mListener = (IAccountSignoutEventListener) getParentFragment();
        }else {
            mListener = (IAccountSignoutEventListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The sign-out request starts while the dialog is being built, before the base dialog is
        // returned.
        LogoutTask task = new LogoutTask();
        task.execute();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.ACCOUNT_SIGNOUT);
    }

    private class LogoutTask extends Task<AccountSignout> {

        public LogoutTask() {
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean byUser) {
            return true;
        }

        @Override
        protected AccountSignout doInBackground() {
            // The string from getSignoutUrl is parsed into the AccountSignout that onPostExecute
            // receives, though that result is not read there.
            String status = NFLAccountManager.getSignoutUrl();
            return AccountParser.parse(status);
        }

        @Override
        protected void onError(TaskError taskError, boolean forcibly) {
            AccountSignoutDialogFragment.this.dismiss();
            // Local account data and cookies are cleared even when the request fails, so the user
            // is signed out locally either way. The false flag only reports that the request
            // failed.
            NFLAccountManager.clearAccount();
            NFLAccountManager.clearCookies();
            mListener.onSignoutCallBack(false);
        }

        @Override
        protected void onPostExecute(AccountSignout object, boolean forcibly) {
            AccountSignoutDialogFragment.this.dismiss();
            NFLAccountManager.clearAccount();
            NFLAccountManager.clearCookies();
            mListener.onSignoutCallBack(true);
        }
    }


}
