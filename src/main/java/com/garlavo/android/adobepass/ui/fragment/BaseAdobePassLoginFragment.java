/*
 * Base for the login screen, which the subclass draws. The account calls bind before adding the
 * fragment, and onActivityCreated then shows the list and hands the bound providers to the
 * subclass. The account later switches to the web view through showWebView and loads the page
 * through getLoginWebView and getLoginWebViewClient; back presses switch to the list through
 * showMvpdList.
 */
package com.garlavo.android.adobepass.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;

import java.util.ArrayList;

/**
 * The login page: a list of providers, then the picked provider's login page in a web view. The
 * account binds it to its provider listener and the providers before it is shown.
 */
public abstract class BaseAdobePassLoginFragment extends DialogFragment {

    public interface ProviderListener {
        /**
         * @return true when the back press was used, e.g. to go from a login page back to the list.
         */
        boolean onBackPressed();

        void onDismiss();

        void onMvpdSelected(String mvpdId);
    }

    /**
     * Set by bind; until then notifySelectedMvpd does nothing.
     */
    private ProviderListener mProviderListener;

    /**
     * Empty until bind, so an unbound fragment hands onMvpdListLoaded an empty list rather than
     * null.
     */
    private ArrayList<NLMvpd> mMvpds = new ArrayList<NLMvpd>();

    public void bind(final ProviderListener listener, final ArrayList<NLMvpd> mvpds) {
        mProviderListener = listener;
        mMvpds = mvpds;
    }

    public ProviderListener getProviderListener() {
        return mProviderListener;
    }

    /**
     * Tells the account which provider the user picked.
     */
    public void notifySelectedMvpd(final String mvpdId) {
        if (mProviderListener != null) {
            mProviderListener.onMvpdSelected(mvpdId);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view comes first, so every fresh fragment starts on the providers.
        showMvpdList();
        // The subclass gets the bound list itself, not a copy.
        onMvpdListLoaded(mMvpds);
    }

    public abstract void onMvpdListLoaded(ArrayList<NLMvpd> list);

    public abstract AdobePassWebViewClient getLoginWebViewClient();

    public abstract WebView getLoginWebView();

    public abstract void showMvpdList();

    public abstract void showWebView();
}
