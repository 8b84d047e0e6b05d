/*
 * Keeps the signed-in fantasy user's name, auth token and user ID in memory and mirrors them
 * through SettingsUtil, so a later initAccountInfo() can restore them. login() hands the
 * credentials to FantasyDataProvider along with a ProviderCallbackLogin. That callback shows a
 * progress dialog while the request runs, then either stores the returned token or clears the
 * account and reports the failure. Signed-in state depends only on the auth token being non-blank.
 * Each failure path ends in logout() and then the listener's onSignInFailed().
 */
package com.garlavo.android.nfl.library.account.fantasy;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.listener.FantasyLoginListener;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyLoginResponse;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyXmlBaseBean;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.common.widget.ToastManager;

public class BaseFantasyAccount
{
    private String mAuthToken;

    private String mUserId;

    private Context mAppContext;

    private String mUsername;

    protected BaseFantasyAccount(Context context)
    {
        mAppContext = context;
    }

    protected Context getContext()
    {
        return mAppContext;
    }

    /**
     * Clears the in-memory fields and also hands nulls for all three values to SettingsUtil, the
     * same source initAccountInfo() reads from.
     */
    public void logout()
    {
        mAuthToken = null;
        mUsername = null;
        mUserId = null;
        SettingsUtil.setFantasyUserInfo(mAppContext, null, null, null);
    }

    /**
     * Overwrites whatever is held in memory with the values from the SettingsUtil getters.
     */
    public void initAccountInfo()
    {
        mAuthToken = SettingsUtil.getFantasyAuthToken(getContext());
        mUsername = SettingsUtil.getFantasyUsername(getContext());
        mUserId = SettingsUtil.getFantasyUserId(getContext());
    }

    /**
     * Sets the fields and writes them to SettingsUtil in one step; a successful login calls this
     * with the token and user ID from the server response.
     */
    public void initAccountInfo(String username, String authToken, String userId)
    {
        mUsername = username;
        mAuthToken = authToken;
        mUserId = userId;
        SettingsUtil.setFantasyUserInfo(mAppContext, mUsername, mAuthToken, mUserId);
    }

    public String getAuthToken()
    {
        return mAuthToken;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public String getUserId()
    {
        return mUserId;
    }

    /**
     * Only the token decides, so a non-blank token counts as signed in even if the username or
     * user ID is null.
     */
    public boolean isLogin()
    {
        return !StringUtil.isAllBlankSpace(getAuthToken());
    }

    /**
     * The context argument is used for the progress and alert dialogs, while the success toast
     * text comes from the account's own context; the listener may be null.
     */
    public void login(Context context, TaskContext taskContext, String username, String password, FantasyLoginListener callback)
    {
        FantasyDataProvider.getInstance().loadLoginData(taskContext, username, password, new ProviderCallbackLogin(context, username, callback));
    }

    /**
     * Non-static inner class so the callbacks can update the enclosing account's state through
     * BaseFantasyAccount.this.
     */
    private class ProviderCallbackLogin extends FantasyDataProvider.FantasyProviderXmlCallback<FantasyLoginResponse>
    {
        private final Context uiContext;

        private final String username;

        private final FantasyLoginListener listener;

        /**
         * Created in onPreExecute() and dismissed in onPostExecute() or onError(), which rely on
         * onPreExecute() having run first.
         */
        private ProgressDialog dialog;

        public ProviderCallbackLogin(Context context, String username, FantasyLoginListener callback)
        {
            uiContext = context;
            this.listener = callback;
            this.username = username;
        }

        @Override
        public void onPreExecute(boolean fromCache)
        {
            dialog = DialogHelper.showProgressDialog(uiContext, R.string.FANTASY_TAB_LOGIN_LOADING_LOGIN, false);
        }

        @Override
        public void onPostExecute(FantasyLoginResponse response, boolean fromCache)
        {
            dialog.dismiss();
            String authToken = response.getAuthToken();
            String userId = response.getUserId();
            // A blank token counts as a failed login even when the request itself completed. That
            // branch clears the account and routes through onError() with null errors, so the
            // generic failure text is shown unchanged and onSignInFailed() fires.
            if (!StringUtil.isAllBlankSpace(authToken))
            {
                BaseFantasyAccount.this.initAccountInfo(username, authToken, userId);
                ToastManager.show(BaseFantasyAccount.this.getContext().getText(R.string.FANTASY_TAB_LOGIN_MSG_LOGIN_SUCCESS), Toast.LENGTH_LONG);
                if (listener != null)
                {
                    listener.onSignInSuccess();
                }
            }
            else
            {
                BaseFantasyAccount.this.logout();
                String message = uiContext.getString(R.string.FANTASY_TAB_LOGIN_MSG_LOGIN_FAILED);
                onError(null, message, fromCache);
            }
        }

        @Override
        public void onError(FantasyXmlBaseBean.XmlError[] errors, String errorMessage, boolean fromCache)
        {
            dialog.dismiss();
            String message = errorMessage;
            // Only the first server error is checked: the id "passwordIncorrect" selects the
            // specific message, and any other id gives the generic failure text. With no errors,
            // the caller's errorMessage is shown unchanged.
            if (errors != null && errors.length > 0)
            {
                if ("passwordIncorrect".equals(errors[0].getId()))
                {
                    message = uiContext.getString(R.string.FANTASY_TAB_LOGIN_MSG_LOGIN_FAILED_NOT_INVALID);
                }
                else
                {
                    message = uiContext.getString(R.string.FANTASY_TAB_LOGIN_MSG_LOGIN_FAILED);
                }
            }
            showErrorMessage(message);
            // Clears any previous credentials so a failed attempt does not leave an older token
            // signed in.
            BaseFantasyAccount.this.logout();
            if (listener != null)
            {
                listener.onSignInFailed();
            }
        }

        private void showErrorMessage(String errorMessage)
        {
            DialogHelper.showAlertDialog(uiContext, null, uiContext.getString(R.string.ALERT_DIALOG_TITLE_ALERT), errorMessage, true, new String[] { uiContext.getString(R.string.ALERT_DIALOG_BUTTON_OK) }, null);
        }
    }

}
