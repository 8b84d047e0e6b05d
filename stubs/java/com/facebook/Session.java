// Stand-in for the Facebook SDK's session. Facebook is a sign-in service and is not rebuilt: this
// keeps a session's state and callbacks, and an open request only leaves it opening, since no
// Facebook login answers here. A session is never logged in unless a test's own call to open()
// opens it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static final String SAVED_STATE_KEY = "com.facebook.Session.state";

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        // The SDK also closes the session being replaced; here it is only overwritten.
        sActiveSession = session;
    }

    /** Makes a new active session and asks to open it. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored. The SDK opens only when it may show login or holds a cached
        // token, and otherwise returns null; here a session always opens.
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
                                            StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        session.openForRead(new OpenRequest(fragment).setCallback(callback));
        return session;
    }

    /** Keeps the session's state in the bundle. */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(SAVED_STATE_KEY, session.mState.name());
        }
    }

    /** The session kept in the bundle, or null when it holds none. */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        String state = bundle == null ? null : bundle.getString(SAVED_STATE_KEY);
        if (state == null) {
            return null;
        }
        Session session = new Session(context);
        session.mState = SessionState.valueOf(state);
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Asks to open: the session waits for a login that no one here gives. */
    public void openForRead(OpenRequest request) {
        if (request != null) {
            addCallback(request.mCallback);
        }
        setState(SessionState.OPENING, null);
    }

    /** No Facebook login activity answers here, so no result is ever the session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** A test's own call: the user logged in. */
    public void open() {
        setState(SessionState.OPENED, null);
    }

    public void closeAndClearTokenInformation() {
        // Closing while opening still gives CLOSED, where the SDK reports CLOSED_LOGIN_FAILED.
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            // Callbacks run at once on the caller's thread, where the SDK posts them.
            callback.call(this, state, exception);
        }
    }
}
