/*
 * Lets the app supply the progress dialogs and the login fragment that the account shows.
 */
package com.garlavo.android.adobepass.interfaces;

import android.app.Dialog;
import android.content.Context;

import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;

/**
 * Supplies the views the Adobe Pass flow shows: a progress dialog per action, and the login page.
 */
public interface AdobePassWidgetFactory {

    enum ActionType {
        CHECK_AUTHORIZATION, CHECK_AUTHORIZED, VALIDATETOKEN, LOGOUT, RESET
    }

    /**
     * @return the dialog to show while the action runs, or null for none.
     */
    Dialog getDialog(Context context, ActionType type);

    /**
     * Called on every login; the account binds the returned fragment before adding it.
     */
    BaseAdobePassLoginFragment getAdobePassLoginFragment();
}
