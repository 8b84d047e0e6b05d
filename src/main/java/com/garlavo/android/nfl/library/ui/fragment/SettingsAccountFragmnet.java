/*
 * Account popup for settings that shows either the Adobe Pass provider state or the app account's
 * user name and subscription, and sends taps to a host listener. onAttach takes the listener from
 * the parent fragment first, then from the activity, and throws if neither one implements it.
 * initComponent picks which holder to show from NFLManager.isUsingAdobepass and binds only the
 * controls that apply to that state. One shared click listener closes the dialog and then
 * dispatches on the view id.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseDialogFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.StringUtil;

public class SettingsAccountFragmnet extends NFLBaseDialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks are only valid while attached.
     */
    ISettingsAccountEventsListener mEventsListener;
    /**
     * onClickListener
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes before dispatch on every click, including ids that are not
            // handled.
            dismiss();

            switch (v.getId()) {
                case R.id.account_back: {
                    mEventsListener.onBack();
                }
                break;

                case R.id.account_adobepass_mvpd_logo: {
                    // This view only gets the listener when the provider has a non-blank Android
                    // link.
                    NFLUtils.openLink(getActivity(), NFLAdobePassAccount.getInstance().getCurrentMvpd().getAndroidLink());
                }
                break;

                case R.id.settings_sign_out: {
                    // check if sign in
                    if (NFLManager.getInstance().isUsingAdobepass()) { // if using adobepass
                        mEventsListener.onSignout();
                    } else {
                        if (StringUtil.isAllBlankSpace(CustomData.getCurrentInstance().getAccount().getUserName())) { // not sign in yet.
                            mEventsListener.onSignin();
                        } else { // already sign in and now click sign out.
                            mEventsListener.onSignout();
                        }
                    }
                }
                break;

                default: {

                }
                break;
            }
        }
    };

    public SettingsAccountFragmnet() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred, so a dialog shown from a fragment's child manager
        // reports to that fragment.
        if (getParentFragment() instanceof ISettingsAccountEventsListener) {
            mEventsListener = (ISettingsAccountEventsListener) getParentFragment();
        } else if (activity instanceof ISettingsAccountEventsListener) {
            mEventsListener = (ISettingsAccountEventsListener) activity;
        } else {
            throw new RuntimeException("parent fragment or activity impleaments ISettingsAccountEventsListener");
        }
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Closes on back and on outside touch; the window has no title and a transparent
        // background, so the layout draws its own frame.
        setCancelable(true);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragmnet_settings_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }


    private void initComponent(View view) {
        final View adobepassHolder = view.findViewById(R.id.account_adobepass_holder);
        final View accountHolder = view.findViewById(R.id.account_nl_account_holder);
        bindViewClickListener(view, R.id.account_back);
        if (NFLManager.getInstance().isUsingAdobepass()) {
            adobepassHolder.setVisibility(View.VISIBLE);
            accountHolder.setVisibility(View.GONE);
            final TextView adobepass = (TextView) view.findViewById(R.id.account_adobepass_title);
            final ImageView adobepassMvpdLogo = (ImageView) view.findViewById(R.id.account_adobepass_mvpd_logo);
            // The provider is only read when logged in, and is null otherwise.
            final NLMvpd mvpd = NFLAdobePassAccount.getInstance().isLogin() ? NFLAdobePassAccount.getInstance().getCurrentMvpd() : null;
            if (mvpd != null) {
                if (!StringUtil.isAllBlankSpace(mvpd.getAndroidLink())) {
                    adobepassMvpdLogo.setOnClickListener(mClickListener);
                } else {
                    adobepassMvpdLogo.setOnClickListener(null);
                }
                adobepass.setText(getString(R.string.SETTINGS_ACCOUNT_ADOBEPASS_TITLE) + " " + mvpd.getName());
                ImageFetcher.getPersistentFetcher().execute(ImageTask.obtain(getImageTaskContext(), mvpd.getLogoUrl(NLMvpdSupporter.NLMvpdLogoType.LIGHT_BG), adobepassMvpdLogo));
                // Sign-out is bound only when a provider is present; with no provider this method
                // leaves the button without a listener.
                bindViewClickListener(view, R.id.settings_sign_out);
            } else {
                adobepassMvpdLogo.setOnClickListener(null);
                adobepass.setText(getString(R.string.SETTINGS_ACCOUNT_ADOBEPASS_TITLE));
                adobepassMvpdLogo.setImageDrawable(null);
            }

        } else {
            adobepassHolder.setVisibility(View.GONE);
            accountHolder.setVisibility(View.VISIBLE);
            final BaseAccount account = CustomData.getCurrentInstance().getAccount();
            final String userName = account.getUserName();
            // Any non-null subscription counts as subscribed.
            final String subscription = account.getSubscription() != null ? getString(R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK)
                    : getString(R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_NO);

            ((TextView) view.findViewById(R.id.settings_subscription)).setText(subscription);

            TextView textView = (TextView) view.findViewById(R.id.settings_signin_label);
            TextView usernameView = (TextView) view.findViewById(R.id.settings_username);

            final Button sign = (Button) view.findViewById(R.id.settings_sign_out);
            sign.setOnClickListener(mClickListener);
            // A blank user name hides the label, shows a placeholder and turns the button into
            // sign in.
            if (!StringUtil.isAllBlankSpace(userName)) {
                textView.setVisibility(View.VISIBLE);
                usernameView.setText(userName);
                sign.setText(getString(R.string.ACCOUNT_POPUP_SIGN_OUT_BUTTON));
            } else {
                textView.setVisibility(View.GONE);
                usernameView.setText(getString(R.string.SETTINGS_ACCOUNT_NO_SIGNIN));
                sign.setText(getString(R.string.ACCOUNT_POPUP_SIGN_IN_BUTTON));
            }
        }
    }

    /**
     * Views missing from the layout are skipped.
     */
    private void bindViewClickListener(View parent, int viewId) {
        View view = parent.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(mClickListener);
        }
    }

    /**
     * onBack comes from the back view, and onSignin or onSignout from the sign button, depending
     * on Adobe Pass and the user name.
     */
    public interface ISettingsAccountEventsListener {
        void onSignin();

        void onSignout();

        void onBack();
    }
}
