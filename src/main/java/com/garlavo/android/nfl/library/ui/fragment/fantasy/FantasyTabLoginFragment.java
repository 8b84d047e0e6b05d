/*
 * Signs the user in to their fantasy account from a username and password form, then moves on to
 * the tab selector once the account reports a login. The username field can be prefilled with a
 * saved name, and the keyboard action on each field moves focus to the password or submits. signIn
 * hides the keyboard, validates both fields, saves or clears the remembered username according to
 * the checkbox, and starts the login with this fragment as the listener.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.account.fantasy.listener.FantasyLoginListener;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.util.StringUtil;

public class FantasyTabLoginFragment extends FantasyTabBaseFragment implements FantasyLoginListener
{
    private EditText mEditorUsername;
    /**
     * Package-private and not private, because both editor listeners use it.
     */
    EditText mEditorPassword;

    private CheckBox mRememberMeChecker;

    @Override protected int getLayout()
    {
        return R.layout.fantasy_fragment_tab_login;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYSIGNIN));

        initComponent(view);
    }

    private void initComponent(View view)
    {
        mEditorUsername = (EditText) view.findViewById(R.id.fantasy_tab_login_editor_username);
        // Prefills the username that was remembered after an earlier sign-in with "remember me"
        // checked.
        mEditorUsername.setText(SettingsUtil.getFantasyEditSaveUserName(getActivity()));
        mEditorUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    mEditorPassword.requestFocus();
                }
                // Returning false lets the default keyboard handling still run after focus has
                // moved.
                return false;
            }
        });

        mEditorPassword = (EditText) view.findViewById(R.id.fantasy_tab_login_editor_password);
        mEditorPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    signIn();
                }
                return false;
            }
        });

        mRememberMeChecker = (CheckBox) view.findViewById(R.id.fantasy_tab_login_checker_remember_me);

        bindClickListener(R.id.fantasy_tab_login_btn_sign_up);
    }

    @Override protected boolean isEnableBackIcon()
    {
        return false;
    }

    @Override public void onClick(View v)
    {
        super.onClick(v);

        int id = v.getId();
        switch (id)
        {
            case R.id.fantasy_tab_login_btn_sign_up:
                signIn();
                break;
            default:
                break;
        }
    }

    /**
     * Validation failures show inline errors on the fields and stop here without making any
     * network call.
     */
    final void signIn()
    {
        NFLUtils.hideInputKeyBoard(getActivity(), mEditorUsername);

        String username = mEditorUsername.getText().toString();
        String password = mEditorPassword.getText().toString();

        if(checkVaild(username, password))
        {
            if(mRememberMeChecker.isChecked())
            {
                SettingsUtil.setFantasyEditSaveUserName(getActivity(), username);
            }
            else
            {
                // Storing null clears any username saved earlier, so an unchecked box stops the
                // prefill on the next visit.
                SettingsUtil.setFantasyEditSaveUserName(getActivity(), null);
            }
            excuteSignInTask(username, password);
        }
    }

    private void excuteSignInTask(String username, String password)
    {
        NFLFantasyAccount.getInstance().login(getActivity(), getTaskContext(), username, password, this);
    }

    @Override public void onSignInSuccess()
    {
        checkLoginStats();
    }

    /**
     * Both results call the same check, so a failed attempt leaves the user on this tab unless the
     * account still reports a login.
     */
    @Override public void onSignInFailed()
    {
        checkLoginStats();
    }

    private void checkLoginStats()
    {
        if(NFLFantasyAccount.getInstance().isLogin())
        {
            getListener().tabTo(FactasyListener.FantasyTab.SELECTOR_TAB);
        }
    }

    /**
     * Returns true only when the username is not blank, has more than three characters and the
     * password is not blank. For example "abc" is rejected with the length message, while "abcd"
     * with a non-blank password passes. Only one field shows an error at a time, and the other
     * field's error is cleared.
     */
    private boolean checkVaild(String username, String password)
    {
        boolean isOk = false;
        if (StringUtil.isAllBlankSpace(username))
        {
            mEditorUsername.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS));
            mEditorPassword.setError(null);
        }
        else if (mEditorUsername.length() <= 3)
        {
            mEditorUsername.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_LESS_THAN_3));
            mEditorPassword.setError(null);
        }
        else
        {
            mEditorUsername.setError(null);
            if (StringUtil.isAllBlankSpace(password))
            {
                mEditorPassword.setError(getString(R.string.ACCOUNT_REQUIRED_FIELDS_PASSWORD));
                mEditorUsername.setError(null);
            }
            else
            {
                mEditorPassword.setError(null);
                isOk = true;
            }
        }

        return isOk;
    }
}
