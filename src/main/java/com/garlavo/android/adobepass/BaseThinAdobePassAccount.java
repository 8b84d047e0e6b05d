/*
 * Wraps the AccessEnabler SDK in one account object whose work mostly finishes in the SDK's
 * delegate callbacks. init hands the requestor to the SDK; setRequestorComplete then calls
 * checkAuthentication, and setAuthenticationStatus ends init because mInitializing is set. login
 * shows the factory's fragment. A picked provider goes to setSelectedProvider, the SDK answers
 * with navigateToUrl, and the web view loads that page; the caught redirect then calls
 * getAuthenticationToken, whose answer reaches setAuthenticationStatus again and ends the login in
 * onLoginEnded. checkAuthorization queues listeners per resource until setToken or
 * tokenRequestFailed answers them, and login, checkAuthorization and logout fail at once until
 * init has created mAccessEnabler.
 */
package com.garlavo.android.adobepass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.AdobePassWidgetFactory;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.adobepass.interfaces.listener.thin.AdobeThinListenerDefault;
import com.garlavo.android.adobepass.task.ValidateMVPDTokenTask;
import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;
import com.garlavo.android.adobepass.util.AdobeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Adobe Pass account over the AccessEnabler SDK: sets up the requestor, runs the login page,
 * checks authorization per resource, validates media tokens with the app's server and logs out.
 * Each login and logout is broadcast under K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED,
 * described as "from login" or "from logout".
 */
public class BaseThinAdobePassAccount {

    /**
     * Receivers register for the first key as the intent action and read the second as a string
     * extra.
     */
    public static final class K {
        public static final String S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED =
                "com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED";
        public static final String S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION =
                "com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION";
    }

    private static final String S_LOG_TAG = "BaseThinAdobePassAccount";

    /**
     * Application context rather than the caller's, so the account keeps no activity alive; every
     * broadcast goes through it.
     */
    private Context mAppContext;
    private AdobePassWidgetFactory mWidgetFactory;
    private AdobePassConfigration mConfig;
    private AccessEnabler mAccessEnabler;

    /**
     * Set only by setAuthenticationStatus and cleared by logout; mCurrentMvpdId is non-null only
     * while mIsLogin is true.
     */
    private boolean mIsLogin;
    private String mCurrentMvpdId;

    /**
     * True from init until the first authentication status or a refused requestor; it tells
     * setAuthenticationStatus whether a status answers init or ends a login.
     */
    private boolean mInitializing;
    private AdobeListenerInit mInitListener;
    /**
     * Held from login until onLoginEnded takes it; a second login call replaces it, so the first
     * caller never hears.
     */
    private AdobeThinListenerDefault mLoginListener;
    private BaseAdobePassLoginFragment mLoginFragment;
    /**
     * True while the web view shows a provider's page: navigateToUrl sets it, while login and
     * onBackPressed clear it, and it decides whether a back press is used.
     */
    private boolean mShowingLoginPage;
    /**
     * Listeners waiting per resource id; an SDK answer removes the whole entry, so each registered
     * listener is told once.
     */
    private final HashMap<String, ArrayList<AdobeListenerCheckAuthorization>> mCheckListeners =
            new HashMap<String, ArrayList<AdobeListenerCheckAuthorization>>();

    public BaseThinAdobePassAccount() {
    }

    /**
     * Sets up the requestor and learns whether a user is signed in; the listener, which may be
     * null, hears when that is done.
     */
    public void init(final Context context, final AdobePassWidgetFactory factory, final AdobePassConfigration config,
                     final AdobeListenerInit listener) {
        mAppContext = context.getApplicationContext();
        mWidgetFactory = factory;
        mConfig = config;
        // Logging follows the config even when Adobe Pass is disabled.
        Log.setLogging(config.isUseLog());
        // When disabled, mAccessEnabler is not set here, so login, checkAuthorization and logout
        // report not initialized.
        if (!config.isEnableAdobePass()) {
            if (listener != null) {
                listener.onFailed(new AdobeError("Adobe Pass is disabled."));
            }
            return;
        }
        final NLMvpd[] whiteList = config.getMvpdWhiteList();
        if (whiteList != null) {
            // Every listed provider gets the image server, so getLogoUrl can turn a bare logo file
            // name into a full URL.
            for (NLMvpd mvpd : whiteList) {
                mvpd.setLogoServer(config.getLocMVPDImgServer());
            }
        }
        AdobeLog.i(S_LOG_TAG, "init " + config.getRequestorId() + " on " + config.getServiceUrl());
        // Set before the SDK is called, since the delegate's answer is routed by this flag.
        mInitializing = true;
        mInitListener = listener;
        mAccessEnabler = AccessEnabler.getInstance(mAppContext);
        // The delegate is attached before setRequestor, whose result arrives in
        // setRequestorComplete.
        mAccessEnabler.setDelegate(mDelegate);
        mAccessEnabler.setRequestor(config.getRequestorId(), config.getCredentialId(), config.getCredentialPassword(),
                config.getServiceUrl());
    }

    public AdobePassWidgetFactory getAdobePassWidgetFactory() {
        return mWidgetFactory;
    }

    public AdobePassConfigration getAdobePassConfig() {
        return mConfig;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public String getCurrentMvpdId() {
        return mCurrentMvpdId;
    }

    /**
     * The signed-in provider as the white list describes it, or null.
     */
    public NLMvpd getCurrentMvpd() {
        // Matching ignores case: a stored id "prov_a" finds an entry with id "PROV_A". The result
        // is null when there is no config, no signed-in provider or no match.
        final NLMvpd[] whiteList = mConfig == null ? null : mConfig.getMvpdWhiteList();
        if (mCurrentMvpdId != null && whiteList != null) {
            for (NLMvpd mvpd : whiteList) {
                if (mCurrentMvpdId.equalsIgnoreCase(mvpd.getId())) {
                    return mvpd;
                }
            }
        }
        return null;
    }

    /**
     * Shows the login page in the container; the listener hears once the user is signed in or the
     * provider refused.
     */
    public void login(final Activity activity, final FragmentManager fragmentManager, final int containerId,
                      final AdobeThinListenerDefault listener) {
        // Reached before init, or after an init with Adobe Pass disabled.
        if (mAccessEnabler == null) {
            if (listener != null) {
                listener.onFailed(new AdobeError("Adobe Pass is not initialized."));
            }
            return;
        }
        mLoginListener = listener;
        final NLMvpd[] whiteList = mConfig.getMvpdWhiteList();
        mLoginFragment = mWidgetFactory.getAdobePassLoginFragment();
        // The fragment gets a copy of the white list, or an empty list when there is none, so it
        // never sees null.
        mLoginFragment.bind(mProviderListener,
                whiteList == null ? new ArrayList<NLMvpd>() : new ArrayList<NLMvpd>(Arrays.asList(whiteList)));
        // A new login starts on the provider list, not on a page left from an earlier login.
        mShowingLoginPage = false;
        // The commit is asynchronous, and navigateToUrl drops page URLs until the fragment is
        // added.
        fragmentManager.beginTransaction().replace(containerId, mLoginFragment).commit();
    }

    /**
     * @return true when the login page went back from a provider's page to the list.
     */
    public boolean onBackPressed() {
        // Returns false whenever the account has nothing to undo, leaving the back press to the
        // caller.
        if (mLoginFragment != null && mLoginFragment.isAdded() && mShowingLoginPage) {
            mShowingLoginPage = false;
            mLoginFragment.showMvpdList();
            return true;
        }
        return false;
    }

    public void checkAuthorization(final String resourceId, final AdobeListenerCheckAuthorization listener) {
        if (mAccessEnabler == null) {
            if (listener != null) {
                listener.onCheckAuthorizationFailed(new AdobeError("Adobe Pass is not initialized."));
            }
            return;
        }
        // Every check of a resource waits for its answer, also when one is already pending.
        ArrayList<AdobeListenerCheckAuthorization> listeners = mCheckListeners.get(resourceId);
        if (listeners == null) {
            listeners = new ArrayList<AdobeListenerCheckAuthorization>();
            mCheckListeners.put(resourceId, listeners);
        }
        // A null listener is kept too, and skipped when the answer comes.
        listeners.add(listener);
        // The SDK answers through setToken or tokenRequestFailed in mDelegate, each for this
        // resource id.
        mAccessEnabler.checkAuthorization(resourceId);
    }

    public void logout(final AdobeListenerLogout listener) {
        if (mAccessEnabler == null) {
            if (listener != null) {
                listener.onFailed(new AdobeError("Adobe Pass is not initialized."));
            }
            return;
        }
        // Local state is cleared right after the SDK call, without waiting for any delegate
        // answer. The broadcast and onSuccess therefore come before this method returns, and
        // onFailed is used only when not initialized.
        mAccessEnabler.logout();
        mIsLogin = false;
        mCurrentMvpdId = null;
        sendLoginStatusChanged("from logout");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Logs out behind the factory's logout dialog; the listener may be null.
     */
    public void logout(final Context context, final AdobeThinListenerDefault listener) {
        final Dialog dialog =
                mWidgetFactory == null ? null : mWidgetFactory.getDialog(context, AdobePassWidgetFactory.ActionType.LOGOUT);
        if (dialog != null) {
            dialog.show();
        }
        // The inner logout calls back before it returns, so the dialog closes within this call;
        // either way it is dismissed before the listener hears.
        logout(new AdobeListenerLogout() {
            @Override
            public void onSuccess() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(final AdobeError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }

    /**
     * Has the app's validation server check a media token of the current provider.
     */
    public void validateToken(final String token, final ResourceInfo resourceInfo, final ValidateMVPDTokenListener listener) {
        // Without a server no request is made, and the message passed on is null.
        final String server = mConfig == null ? null : mConfig.getLocValidateTokenServer();
        if (server == null) {
            if (listener != null) {
                listener.onValidateTokenFailed(new AdobeError("No token validation server."), null);
            }
            return;
        }
        // The current provider is null when nobody is signed in; the task reads the server as its
        // first argument and the token as its second.
        createValidateTokenTask(mConfig.getRequestorId(), getCurrentMvpdId(), listener, resourceInfo).execute(server, token);
    }

    /**
     * Subclasses can override this to build their own task, for example one with its own
     * getHttpPost.
     */
    protected ValidateMVPDTokenTask createValidateTokenTask(final String requestorId, final String mvpd,
                                                            final ValidateMVPDTokenListener listener,
                                                            final ResourceInfo resourceInfo) {
        return new ValidateMVPDTokenTask(requestorId, mvpd, listener, resourceInfo);
    }

    private void sendLoginStatusChanged(final String description) {
        final Intent intent = new Intent(K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED);
        intent.putExtra(K.S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION, description);
        mAppContext.sendBroadcast(intent);
    }

    /**
     * The listener is taken and cleared before any callback, so a callback that starts a new login
     * keeps the listener that login sets.
     */
    private void onLoginEnded(final String error) {
        final AdobeThinListenerDefault listener = mLoginListener;
        mLoginListener = null;
        if (mIsLogin) {
            sendLoginStatusChanged("from login");
            // The page closes itself only if the config asks and the fragment is still attached;
            // the reference is dropped so a later back press does nothing.
            if (mConfig.isAutoDismissFragment() && mLoginFragment != null && mLoginFragment.isAdded()) {
                mLoginFragment.dismissAllowingStateLoss();
                mLoginFragment = null;
            }
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            // On failure the login page goes back from a provider's page to the list, if one is
            // showing, so the user can pick again.
            onBackPressed();
            if (listener != null) {
                // The error text comes from setAuthenticationStatus and may be null.
                listener.onFailed(new AdobeError(error));
            }
        }
    }

    /**
     * Called by the web view client on the redirect that ends the login; the SDK's answer to
     * getAuthenticationToken arrives in setAuthenticationStatus and ends the login.
     */
    private final AdobePassWebViewClient.OnLoginEndListener mLoginEndListener = new AdobePassWebViewClient.OnLoginEndListener() {
        @Override
        public void onLoginEnd() {
            mAccessEnabler.getAuthenticationToken();
        }
    };

    /**
     * Bound to each login fragment: its back presses come back to this account, its dismissal
     * makes the account forget it, and a picked provider goes to the SDK, which answers through
     * navigateToUrl.
     */
    private final BaseAdobePassLoginFragment.ProviderListener mProviderListener = new BaseAdobePassLoginFragment.ProviderListener() {
        @Override
        public boolean onBackPressed() {
            return BaseThinAdobePassAccount.this.onBackPressed();
        }

        @Override
        public void onDismiss() {
            mLoginFragment = null;
        }

        @Override
        public void onMvpdSelected(final String mvpdId) {
            AdobeLog.i(S_LOG_TAG, "selected provider " + mvpdId);
            mAccessEnabler.setSelectedProvider(mvpdId);
        }
    };

    /**
     * The SDK's callbacks, which carry the results of the account's calls.
     */
    private final AccessEnabler.Delegate mDelegate = new AccessEnabler.Delegate() {
        @Override
        public void setRequestorComplete(final int status) {
            // Init goes on: the answer to checkAuthentication lands in setAuthenticationStatus
            // with mInitializing still true.
            if (status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS) {
                mAccessEnabler.checkAuthentication();
            } else {
                // Refused: init ends here, and setAuthenticationStatus is not reached.
                mInitializing = false;
                if (mInitListener != null) {
                    mInitListener.onFailed(new AdobeError("The requestor was refused."));
                }
            }
        }

        @Override
        public void setAuthenticationStatus(final int status, final String error) {
            // Any status other than success means signed out, and then the provider id is cleared.
            mIsLogin = status == AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS;
            mCurrentMvpdId = mIsLogin ? mAccessEnabler.getSelectedProvider() : null;
            // Any status outside init is treated as the end of a login.
            if (mInitializing) {
                mInitializing = false;
                if (mInitListener != null) {
                    mInitListener.onSuccess();
                }
            } else {
                onLoginEnded(error);
            }
        }

        @Override
        public void setToken(final String token, final String resourceId) {
            // Removing the entry answers every waiting listener once: two checks of "r1" made
            // before its token arrives both get that token, and a later check starts a new list.
            final ArrayList<AdobeListenerCheckAuthorization> listeners = mCheckListeners.remove(resourceId);
            if (listeners != null) {
                for (AdobeListenerCheckAuthorization listener : listeners) {
                    if (listener != null) {
                        listener.onCheckAuthorizationSuccess(token, resourceId);
                    }
                }
            }
        }

        @Override
        public void tokenRequestFailed(final String resourceId, final String error, final String description) {
            final ArrayList<AdobeListenerCheckAuthorization> listeners = mCheckListeners.remove(resourceId);
            if (listeners != null) {
                for (AdobeListenerCheckAuthorization listener : listeners) {
                    if (listener != null) {
                        // Only the SDK's description is passed on as the error.
                        listener.onCheckAuthorizationFailed(new AdobeError(description));
                    }
                }
            }
        }

        @Override
        public void navigateToUrl(final String url) {
            // A page URL is dropped when no login fragment is attached.
            if (mLoginFragment == null || !mLoginFragment.isAdded()) {
                return;
            }
            final AdobePassWebViewClient client = mLoginFragment.getLoginWebViewClient();
            // Ties the fragment's client to this account, so the redirect that ends the login
            // reaches mLoginEndListener.
            client.setOnLoginEndListener(mLoginEndListener);
            final WebView webView = mLoginFragment.getLoginWebView();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(client);
            // Marked before the page shows, so a back press from here returns to the list.
            mShowingLoginPage = true;
            mLoginFragment.showWebView();
            webView.loadUrl(url);
        }
    };
}
