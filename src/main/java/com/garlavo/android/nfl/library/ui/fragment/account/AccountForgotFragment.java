/*
 * Lets the user request a password reset by email. Tapping send, or pressing Done or Next in the
 * field, checks the input and shows an error on the field if it is blank or badly formed. A valid
 * address starts an AccountForgotTask, which shows a loading dialog and calls NFLAccountManager.
 * The task then shows an alert on failure, or a toast and a call to the parent fragment's listener
 * on success.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.ForgotPassword;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.assist.NFLDialogFragment;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountForgotFragment extends NFLBaseFragment {

    EditText mForgotPassword;

    /**
     * Cast from the parent fragment in onAttach, which throws ClassCastException if the parent
     * does not implement the interface.
     */
    private IForgetPasswordEventsListener mEventsListener;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first. A blank check runs before the format check, so a
            // whitespace-only entry gets the "is null" message. setError(null) clears any earlier
            // error before the request is sent.
            NFLUtils.hideInputKeyBoard(getActivity(), v);
            String username = mForgotPassword.getText().toString();
            if (StringUtil.isAllBlankSpace(username)) {
                mForgotPassword.setError(getString(R.string.ACCOUNT_SEND_EMAIL_IS_NULL));
            } else if (!isValidEmail(username)) {
                mForgotPassword.setError(getString(R.string.ACCOUNT_SEND_EMAIL_NOT_VALID));
            } else {
                mForgotPassword.setError(null);
                // Each valid click starts a new task.
                new AccountForgotTask(getTaskContext(), username).execute();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEventsListener = (IForgetPasswordEventsListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_forget_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View root) {
        final View sendMail = root.findViewById(R.id.account_forget_send_mail);
        sendMail.setOnClickListener(mClickListener);

        mForgotPassword = (EditText) root.findViewById(R.id.account_forget_username);
        mForgotPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Next both go through the send button's click handler, so they get the
                // same checks. Returning false lets the editor still handle the action in its
                // default way.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    sendMail.performClick();
                }
                return false;
            }
        });
    }

    static boolean isValidEmail(String email) {
        String format = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(format);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    class AccountForgotTask extends Task<ForgotPassword> {

        private final String email;
        private DialogFragment dialog;

        public AccountForgotTask(TaskContext context, String email) {
            super(context);
            this.email = email;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // The loading dialog is shown in the child fragment manager before the request, and
            // both onError and onPostExecute dismiss it.
            dialog = NFLDialogFragment.newInstance(getString(R.string.ACCOUNT_SEND_EMAIL_LOADING));
            dialog.show(getChildFragmentManager(), "dialog");
            return true;
        }

        @Override
        protected ForgotPassword doInBackground() {
            return NFLAccountManager.forgotPassword(email);
        }

        @Override
        protected boolean validate(ForgotPassword data) {
            // Only a non-null response counts as valid.
            return data != null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            dialog.dismiss();
            NFLDialogManager.showAlertDialog(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_FAILED));
        }

        @Override
        protected void onPostExecute(ForgotPassword data, boolean isRefresh) {
            dialog.dismiss();
            // A code of "failedemail", in any case, means the address is not registered; any other
            // code is treated as success.
            if (data.getCode().equalsIgnoreCase("failedemail")) {
                NFLDialogManager.showAlertDialog(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_FAILED_NOT_REGISTERED));
            } else {
                Toast.makeText(getActivity(), getString(R.string.ACCOUNT_SEND_EMAIL_SUCCESS), Toast.LENGTH_SHORT).show();
                // Tells the parent fragment the reset request was accepted.
                mEventsListener.onRequrePasswordSuccess();
            }
        }
    }

    public static interface IForgetPasswordEventsListener {
        public void onRequrePasswordSuccess();
    }

}
