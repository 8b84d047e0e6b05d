/*
 * Shows the settings screens inside a dialog-style activity, starting with the tablet settings
 * fragment and pushing the account fragment on top of it when asked. A tap on the outer container
 * pops that back stack one level, or closes the activity once the stack is empty. Settings events
 * from the fragments either open other activities or finish this one with a result intent for the
 * caller. Sign-out goes through Adobe Pass or through a sign-out dialog fragment, depending on the
 * manager's flag; the dialog's callback then re-runs the account-page decision.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.thin.AdobeThinListenerDefault;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.arguments.SettingsArguments;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionActivity;
import com.garlavo.android.nfl.library.ui.fragment.SettingsAccountFragmnet;
import com.garlavo.android.nfl.library.ui.fragment.SettingsFragmentTablet;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.library.ui.widget.SettingsView;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;

public class SettingsDialogActivity extends NFLBaseActivity implements SettingsAccountFragmnet.ISettingsAccountEventsListener,
                                        AccountSignoutDialogFragment.IAccountSignoutEventListener, SettingsView.ISettingsEventsListener
{
    /**
     * Shared by the container view; the back-stack check means one tap closes the account page
     * first and a second tap closes the dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
            }

            else
            {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_activity_settings_dialog);

        findViewById(R.id.container).setOnClickListener(mClickListener);

        // The first fragment is not added to the back stack, so popping never leaves the container
        // empty; when the stack is empty the activity is finished instead.
        SettingsFragmentTablet settingsFragment = new SettingsFragmentTablet();
        FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragments_container, settingsFragment);
        transaction.commit();
    }

    @Override
    public void onLinkUrl(final String url)
    {
        NFLUtils.openLink(this, url);
    }

    @Override
    public void onRequestAccountPage()
    {
        // The shared account object is read without a null check, so it must exist before the user
        // can reach this page.
        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        // Without Adobe Pass, an account with both a blank user name and a blank subscription gets
        // no account page. The activity finishes and hands the caller the settings intent built
        // for value 2. In every other case the account fragment is shown.
        if (!NFLManager.getInstance().isUsingAdobepass() && (StringUtil.isAllBlankSpace(account.getUserName()) && StringUtil.isAllBlankSpace(account.getSubscription())))
        {
            final Intent intent = SettingsArguments.createSettingsIntent(2);

            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            final SettingsAccountFragmnet fragment = new SettingsAccountFragmnet();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragments_container, fragment);
            // Going on the back stack lets the container tap and onBack return to the settings
            // fragment.
            transaction.addToBackStack(SettingsAccountFragmnet.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    public void onRequestClosedCaptionPage()
    {
        final Intent intent = new Intent();
        intent.setClass(this, ClosedCaptionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestHelpPage()
    {
        AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.MENUHELP,"menu-help");
        final Intent intent = new Intent();
        intent.setClass(this, HelpActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBack()
    {
        // With nothing on the stack this does nothing, unlike the container tap, which would
        // finish the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSignout()
    {
        if (NFLManager.getInstance().isUsingAdobepass())
        {
            // Both the success and failure callbacks finish the activity, so the dialog closes
            // whatever the logout outcome.
            NFLAdobePassAccount.getInstance().logout(this, new AdobeThinListenerDefault()
            {
                @Override
                public void onSuccess()
                {
                    finish();
                }

                @Override
                public void onFailed(AdobeFailedSupporter.AdobeError error)
                {
                    finish();
                }
            });
        }
        else
        {
            AccountSignoutDialogFragment.logout(getSupportFragmentManager());
        }
    }

    @Override
    public void onSignin()
    {
        // The user name and subscription are cleared on the shared account before the caller is
        // told to start sign-in.
        final BaseAccount user = CustomData.getCurrentInstance().getAccount();
        user.setSubscription(null);
        user.setUserName(null);

        Intent intent = new Intent();
        intent.putExtra(Extras.key(K.SETTINGS.SIGNIN), true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSignoutCallBack(boolean hasLogout)
    {
        // The broadcast tells receivers not to show the account page. The account-page check then
        // runs again against the updated account: blank credentials finish the dialog with a
        // result, otherwise another account fragment is pushed.
        final Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        sendBroadcast(intent);
        onRequestAccountPage();
    }
}
