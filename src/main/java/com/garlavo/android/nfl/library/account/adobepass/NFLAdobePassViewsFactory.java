/*
 * Supplies the Adobe Pass UI pieces: a progress dialog for each action type, and the login
 * fragment.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import android.app.Dialog;
import android.content.Context;

import com.garlavo.android.adobepass.interfaces.AdobePassWidgetFactory;
import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.account.AdobePassLoginFragment;
import com.garlavo.common.util.DialogHelper;

public class NFLAdobePassViewsFactory implements AdobePassWidgetFactory {

    @Override
    public Dialog getDialog(final Context context, final ActionType type) {
        Dialog dialog = null;
        switch (type) {
            case CHECK_AUTHORIZATION:
                dialog =
                        DialogHelper.createProgressDialog(context, -1, R.string.ADOBEPASS_MESSAGE_CHECK_AUTHORIZATION, false,
                                null, null);
                break;
            case CHECK_AUTHORIZED:
                dialog =
                        DialogHelper.createProgressDialog(context, -1, R.string.ADOBEPASS_MESSAGE_CHECK_AUTHORIZED, false, null,
                                null);
                break;
            case VALIDATETOKEN:
                dialog =
                        DialogHelper.createProgressDialog(context, -1, R.string.ADOBEPASS_MESSAGE_VALIDATE_TOKEN, false, null,
                                null);
                break;
            case LOGOUT:
                dialog =
                        DialogHelper.createProgressDialog(context, -1, R.string.ADOBEPASS_MESSAGE_LOGOUT, false, null, null);
                break;
            case RESET:
                dialog =
                        DialogHelper.createProgressDialog(context, -1, R.string.ADOBEPASS_MESSAGE_CLEAR_ACCOUNT_INFO, false,
                                null, null);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public BaseAdobePassLoginFragment getAdobePassLoginFragment() {
        // A new fragment is built on every call, so no state is kept between logins.
        AdobePassLoginFragment fragment = new AdobePassLoginFragment() ;
        // 1 is DialogFragment.STYLE_NO_TITLE
        fragment.setStyle(1,0);
        return fragment ;
    }

}
