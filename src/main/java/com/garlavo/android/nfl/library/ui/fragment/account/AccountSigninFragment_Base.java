/*
 * Base sign-in screen shared by the phone and tablet variants. It wires the form, validates input,
 * stores the remember-me choice and opens AccountSigninDialogFragment in the child fragment
 * manager. The dialog's result comes back through onSigninCallBack. Failures show an alert and can
 * chain into a sign-out dialog whose callback reports the failure. Subclasses fill in the empty
 * hooks for cancel, register, forgot-password and the success or failure outcomes.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.Subscription;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.util.StringUtil;

/**
 * Implements the dialog and sign-out listener interfaces so both child dialogs find this fragment
 * through getParentFragment.
 */
public class AccountSigninFragment_Base extends NFLBaseFragment implements AccountForgotFragment.IForgetPasswordEventsListener, AccountSigninDialogFragment.IAccountSigninEventListener, AccountSignoutDialogFragment.IAccountSignoutEventListener {

    protected CheckBox mRemember;

    protected EditText mUserName;

    protected EditText mPassword;

    // /////////////////////////////Lifecycle///////////////////////////////

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view passed in is fully created before controls are looked up.
        initComponent(view);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    // ////////////////////////////IForgetPasswordEventsListener////////

    @Override
    public void onRequrePasswordSuccess() {
    }

    // //////////////////////////////IAccountSigninEventListener/////////////
    @Override
    public void onSigninCallBack(boolean success, String error, final boolean autoSignout) {
        // On failure nothing is reported to the host yet. The alert only leads to
        // onSigninTaskFailed when autoSignout starts a sign-out that calls back.
        if (success) {
            onSigninTaskSuccess();
        } else {
            NFLDialogManager.showAlertDialog(getActivity(), error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (autoSignout) {
                        // The sign-out dialog is shown from the child manager so it resolves this
                        // fragment as its listener.
                        AccountSignoutDialogFragment.logout(getChildFragmentManager());
                    }
                    dialog.cancel();
                }
            });
        }
    }

    // //////////////////////////////IAccountSignoutEventListener/////////////
    @Override
    public void onSignoutCallBack(boolean success) {
        // Every sign-out result, successful or not, ends as a sign-in failure with an empty
        // message.
        onSigninTaskFailed("");
    }


    /**
     * Validates the input, stores or clears the remembered user name and
     * starts the sign-in dialog.
     */
    protected void signin() {
        String userName = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        if (!checkVaild(userName, password)) {
            return;
        }

        // The remembered name is written before the dialog opens, so it is stored even if the
        // sign-in then fails.
        if (mRemember.isChecked()) {
            SettingsUtil.setUserName(getActivity(), userName);
        } else {
            SettingsUtil.setUserName(getActivity(), "");
        }
        AccountSigninDialogFragment.signin(getChildFragmentManager(), userName, password);
    }

    protected void cancel() {
        // Forgets the stored name only when the box is unchecked. Subclasses call this before
        // notifying their host.
        if (!mRemember.isChecked()) {
            SettingsUtil.setUserName(getActivity(), "");
        }
    }

    /**
     * Both views are null-checked because this can run before initComponent or after the view is
     * gone. It removes the user-name error and empties the password text.
     */
    protected void cleanError() {
        if (mUserName != null) {
            mUserName.setError(null);
        }
        if (mPassword != null) {
            mPassword.setText(null);
        }
    }

    protected void register() {
    }

    protected void forgetPassword() {
    }

    /**
     * Empty hooks that subclasses override to report results to their host activity.
     */
    protected void onSigninTaskSuccess() {
    }

    protected void onSigninTaskFailed(String error) {

    }

    private void initComponent(View view) {
        // The sign-in button, checkbox and both fields are required by every layout using this
        // class. The cancel, register and forgot links are optional and null-checked.
        View signin = view.findViewById(R.id.account_signin);
        signin.setOnClickListener(mOnClickListener);

        View cancel = view.findViewById(R.id.account_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(mOnClickListener);
        }

        TextView register = (TextView) view.findViewById(R.id.account_register);
        if (register != null) {
            register.setText(Html.fromHtml(getString(R.string.ACCOUNT_CREATE_ACCOUNT)));
            register.setOnClickListener(mOnClickListener);
        }

        TextView forget = (TextView) view.findViewById(R.id.account_forget);
        if (forget != null) {
            String txt = forget.getText().toString();
            forget.setText(Html.fromHtml(txt));
            forget.setOnClickListener(mOnClickListener);
        }

        mRemember = (CheckBox) view.findViewById(R.id.account_signin_rememberme);
        // The listener is attached before the stored state is applied, so the preference is
        // written back whenever that state changes the box.
        mRemember.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRemember.setChecked(SettingsUtil.isRememberUserName(getActivity()));

        mUserName = (EditText) view.findViewById(R.id.account_signin_username);
        mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    mPassword.requestFocus();
                }
                // Returning false lets the keyboard still handle the action itself after the focus
                // move or sign-in.
                return false;
            }
        });

        mPassword = (EditText) view.findViewById(R.id.account_signin_password);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    signin();
                }
                return false;
            }
        });

        String userName = SettingsUtil.getUserName(getActivity());
        // A stored name pre-fills the field and moves focus to the password, which the user still
        // has to type.
        if (!StringUtil.isAllBlankSpace(userName)) {
            mUserName.setText(userName);
            mPassword.requestFocus();
        }
    }

    /**
     * Checks run in order and stop at the first problem, clearing the other field's error so only
     * one shows. Example: "abc" fails the length rule (3 or fewer characters) and "abcd" passes.
     */
    private boolean checkVaild(String userName, String password) {
        if (StringUtil.isAllBlankSpace(userName)) {
            mUserName.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS));
            mPassword.setError(null);
            return false;
        } else if (userName.length() <= 3) {
            mUserName.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_LESS_THAN_3));
            mPassword.setError(null);
            return false;
        } else {
            mUserName.setError(null);
        }

        if (StringUtil.isAllBlankSpace(password)) {
            mPassword.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_PASSWORD));
            mUserName.setError(null);
            return false;
        } else {
            mPassword.setError(null);
        }
        return true;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before any action, so a dialog or child screen does not open
            // under it.
            NFLUtils.hideInputKeyBoard(getActivity(), v);
            switch (v.getId()) {
                case R.id.account_signin:
                    signin();
                    break;

                case R.id.account_register:
                    register();
                    break;

                case R.id.account_forget:
                    forgetPassword();
                    break;

                case R.id.account_cancel:
                    cancel();
                    break;
                default:
                    break;
            }

        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsUtil.setRememberName(getActivity(), isChecked);
        }
    };

    public interface OnCheckSucscriptionListener {
        void onCheckSucscriptionSuccess(Subscription info);

        void onCheckSucscriptionFailed(String mErrorMsg);
    }

    /**
     * Implemented by the host activity. Subclasses cast the activity to it in onAttach.
     */
    public interface IAccountSigninEventsListener {
        public void onSignInCanceled();

        public void onSignInSuccess();

        public void onSignInFailed();
    }
}
