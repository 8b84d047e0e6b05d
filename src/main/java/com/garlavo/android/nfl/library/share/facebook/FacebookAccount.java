/*
 * Wraps the Facebook SDK's static active Session behind a singleton created once. It skips login,
 * logout and the login check when its configuration is missing or disabled. Login stores the
 * caller's callback in mCallback. It then either opens the current session, if that is neither
 * opened nor closed, or asks the SDK to open a new active session. Host screens forward onCreate,
 * onStart, onStop, onActivityResult and onSaveInstanceState so the session can restore itself and
 * finish login, and so the stored callback is attached and detached. call passes one status change
 * to the stored callback and then forgets it.
 */
package com.garlavo.android.nfl.library.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.Session;
import com.facebook.SessionState;
import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;

public class FacebookAccount implements Session.StatusCallback, OnThirdPartyLoginListener.WidgetListener {
    private static FacebookAccount sFacebookAccount;

    public static void createInstance(Context context, FacebookConfiguration configuration) {
        // The first call wins, and later configurations are ignored.
        if (sFacebookAccount == null)
            sFacebookAccount = new FacebookAccount(context, configuration);
    }

    public static FacebookAccount getInstance() {
        // Null until createInstance has run.
        return sFacebookAccount;
    }

    private boolean isEnable;
    private Context mAppContext;

    private FacebookAccount(Context appContext, FacebookConfiguration configuration) {
        isEnable = configuration == null ? false : configuration.isEnable();

        mAppContext = appContext;
        // Keeps any session already active and creates one only when none exists, so the login
        // methods below can rely on one when enabled.
        if (isEnable && Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mAppContext));
        }
    }

    private Session.StatusCallback mCallback;

    public void loginFacebookAccount(Activity activity, Session.StatusCallback callback) {
        if (!isEnable) {
            // When disabled the caller hears back at once, with a null session, state and
            // exception.
            if (callback != null)
                callback.call(null, null, null);
            return;
        }

        Session session = Session.getActiveSession();
        // Sessions in a created state are opened in place for read. Opened or closed ones go
        // through openActiveSession, which may show the login screen since allowLoginUI is true.
        if (!session.isOpened() && !session.isClosed()) {
            Session.OpenRequest request = new Session.OpenRequest(activity);
            mCallback = callback;
            request = request.setCallback(callback);
            session.openForRead(request);
        } else {
            mCallback = callback;
            Session.openActiveSession(activity, true, callback);
        }
    }

    public void loginFacebookAccount(Fragment fragment, Session.StatusCallback callback) {
        if (!isEnable) {
            if (callback != null)
                callback.call(null, null, null);
            return;
        }

        Session session = Session.getActiveSession();
        // Same flow as the Activity version, but the request is tied to the fragment so the login
        // result is delivered to it.
        if (!session.isOpened() && !session.isClosed()) {
            Session.OpenRequest request = new Session.OpenRequest(fragment);
            mCallback = callback;
            request = request.setCallback(callback);
            session.openForRead(request);
        } else {
            FragmentActivity activity = fragment.getActivity();
            mCallback = callback;
            Session.openActiveSession(activity, fragment, true, callback);
        }
    }

    public boolean isLoginFacebook() {
        // The isEnable check comes first, so a disabled account never touches the Session.
        return isEnable && Session.getActiveSession().isOpened();
    }

    public void logoutFacebookAccount() {
        if (!isEnable) return;

        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Also removes the cached token, so the next login cannot reopen silently.
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void onStart() {
        // Pairs with onStop and registers whichever callback the most recent login stored.
        Session.getActiveSession().addCallback(mCallback);
    }

    @Override
    public void onStop() {
        Session.getActiveSession().removeCallback(mCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The SDK needs this to finish login once the login activity returns.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Runs only when no active session exists. It restores one from the saved bundle, falls
        // back to a new one, and reopens it without UI when a cached token is loaded.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                @SuppressWarnings("deprecation")
                Session tempSession = Session.restoreSession(activity, null, mCallback, savedInstanceState);
                session = tempSession;
            }
            if (session == null) {
                Session tempSession = new Session(activity);
                session = tempSession;
            }
            Session.setActiveSession(session);
            // CREATED_TOKEN_LOADED means a cached token is present, so opening for read needs no
            // login screen.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(activity).setCallback(mCallback));
            }
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (mCallback != null) {
            mCallback.call(session, state, exception);
            // Cleared after one relay, so a later status change does not reach an earlier caller's
            // callback along this path.
            mCallback = null;
        }
    }
}
