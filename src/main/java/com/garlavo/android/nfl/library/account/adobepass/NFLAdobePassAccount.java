/*
 * A lazily created singleton that runs Adobe Pass authorization on top of
 * BaseThinAdobePassAccount. Call createInstance first so the base is initialised with an
 * NFLAdobePassConfigration and an NFLAdobePassViewsFactory, because the NFL getters cast to those
 * types. Every authorization check is routed through FatCheckListener. On success or failure, that
 * listener sets the current resource id and the permission on the current AdobeAccount from
 * CustomData, and only then tells the caller. checkNFLAuthorization first tries the
 * network-redzone resource and falls back to the network resource. Logout clears the permission
 * before the base class logs out.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import android.app.Dialog;
import android.content.Context;

import com.garlavo.android.adobepass.BaseThinAdobePassAccount;
import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.AdobePassWidgetFactory;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.task.ValidateMVPDTokenTask;
import com.garlavo.android.adobepass.util.AdobeLog;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;

public class NFLAdobePassAccount extends BaseThinAdobePassAccount {

    private static final String S_LOG_TAG = "NFLAdobePassAccount";

    /**
     * Created on the first getInstance call and reused after that; createInstance only initialises
     * this shared instance.
     */
    private static NFLAdobePassAccount sAccount;

    /**
     * The resource id from the last successful check. It is null after a failed check or a logout.
     */
    private String                     mCurrentResourceId;

    protected NFLAdobePassAccount() {
        super();
    }

    /**
     * Same as the four-argument form, with no init listener.
     */
    public static void createInstance(final Context context, final NFLAdobePassConfigration config,
                                      final AdobePassWidgetFactory factory) {
        createInstance(context, config, factory, null);
    }

    public static void createInstance(final Context context, final AdobePassConfigration config,
                                      final AdobePassWidgetFactory factory, final AdobeListenerInit listener) {
        // Rejects a missing config before the singleton is touched, so a null config creates no
        // instance.
        if (config == null) {
            throw new NullPointerException();
        }

        getInstance().init(context, factory, config, listener);
    }

    /**
     *
     * @return Thin instance.
     */
    public static NFLAdobePassAccount getInstance() {
        if (null == sAccount) {
            AdobeLog.i(S_LOG_TAG, "Create AdobePassThinSupporter instance.");
            sAccount = new NFLAdobePassAccount();
        }
        AdobeLog.i(S_LOG_TAG, "getInstance:" + sAccount);
        return sAccount;
    }

    /**
     * Gets Android views factory.
     * @return AdobePassViewsFactory.
     */
    @Deprecated
    @Override
    public AdobePassWidgetFactory getAdobePassWidgetFactory() {
        return super.getAdobePassWidgetFactory();
    }

    /**
     * The cast succeeds only if the factory given to init was an NFLAdobePassViewsFactory; any
     * other factory throws ClassCastException.
     */
    public NFLAdobePassViewsFactory getNFLAdobePassWidgetFactory() {
        return (NFLAdobePassViewsFactory) getAdobePassWidgetFactory();
    }

    /**
     * Check configuration if current authorize provider is in hidden list.
     *
     * @return true if in-hidden-list else false.
     */
    public boolean needHideRedzone() {
        // The list is null when the configured string was blank. Entries are compared
        // case-insensitively but are not trimmed. With "abc, xyz", a current MVPD of "ABC"
        // matches, but "xyz" does not, because the stored entry is " xyz".
        String[] hideRedZoneMVPDs = getNFLAdobePassConfig().getHideRedZoneMVPDs();
        if (hideRedZoneMVPDs != null && hideRedZoneMVPDs.length > 0) {
            String currentMvpdId = getCurrentMvpdId();
            if (currentMvpdId != null) {
                for (int i = 0; i < hideRedZoneMVPDs.length; i++) {
                    if (currentMvpdId.equalsIgnoreCase(hideRedZoneMVPDs[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gets Android configration.
     * @return AdobePassConfigration.
     */
    @Deprecated
    @Override
    public AdobePassConfigration getAdobePassConfig() {
        return super.getAdobePassConfig();
    }

    /**
     * Like the factory getter, this requires the base config to be an NFLAdobePassConfigration.
     */
    public NFLAdobePassConfigration getNFLAdobePassConfig() {
        return (NFLAdobePassConfigration) getAdobePassConfig();
    }

    /**
     * Shows the factory's progress dialog, then runs up to two checks. The redzone check goes
     * first; if it succeeds, the dialog closes and the caller hears success. If it fails, the
     * network check runs, and its result, good or bad, is the one passed on after the dialog is
     * dismissed. The caller therefore gets exactly one callback per call.
     */
    public void checkNFLAuthorization(final Context context, final AdobeListenerCheckAuthorization listener) {
        final Dialog dialog =
                getNFLAdobePassWidgetFactory().getDialog(context, AdobePassWidgetFactory.ActionType.CHECK_AUTHORIZATION);
        if (dialog != null) {
            dialog.show();
        }

        /**
         * A wrapped ListenerCheckAuthorization. Its purpose is to dismiss dialog correctly.
         */
        final AdobeListenerCheckAuthorization dialogListener = new AdobeListenerCheckAuthorization() {

            @Override
            public void onCheckAuthorizationSuccess(final String s, final String resourceId) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onCheckAuthorizationSuccess(s, resourceId);
                }
            }

            @Override
            public void onCheckAuthorizationFailed(final AdobeFailedSupporter.AdobeError adobeError) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onCheckAuthorizationFailed(adobeError);
                }
            }
        };

        // This goes through the overridden checkAuthorization, so a failed redzone check sets the
        // permission to null before the fallback check begins.
        checkAuthorization(getNFLAdobePassConfig().getResourcesIdNetworkRedzone(),
                new AdobeListenerCheckAuthorization() {

                    @Override
                    public void onCheckAuthorizationSuccess(final String s, final String resourceId) {
                        dialogListener.onCheckAuthorizationSuccess(s, resourceId);
                    }

                    @Override
                    public void onCheckAuthorizationFailed(final AdobeFailedSupporter.AdobeError adobeError) {
                        // The failure here is not passed on; only the network check's outcome
                        // reaches dialogListener.
                        checkAuthorization(getNFLAdobePassConfig().getResourcesIdNetwork(), dialogListener);
                    }
                });
    }

    @Override
    public void checkAuthorization(final String resourceId, final AdobeListenerCheckAuthorization listener) {
        // Wraps every check so the permission is updated before the caller's listener runs.
        super.checkAuthorization(resourceId, new FatCheckListener(listener));
    }

    @Override
    public void logout(final AdobeListenerLogout listener) {
        // The permission and resource id are cleared first, so the account grants nothing even
        // while the base logout is still running.
        setAdobePassPermission(null);
        super.logout(listener);
    }

    public String getCurrentResourceId() {
        return mCurrentResourceId;
    }

    /**
     * The resource id is stored in every case, but the permission is set only when the current
     * account is an AdobeAccount. The configured ids are the receivers of equals, so a null
     * resourceId simply matches neither and leaves the permission null. The redzone id must be set
     * in the config, and the network id too whenever the redzone id does not match.
     */
    private void setAdobePassPermission(final String resourceId) {
        mCurrentResourceId = resourceId;
        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        if (null != account && account instanceof AdobeAccount) {
            final AdobeAccount adobeAccount = (AdobeAccount) account;
            if (getNFLAdobePassConfig().getResourcesIdNetworkRedzone().equals(resourceId)) {
                adobeAccount.setPermission(AdobeAccount.AdobePassPermission.NETWORK_REDZONE);
            } else if (getNFLAdobePassConfig().getResourcesIdNetwork().equals(resourceId)) {
                adobeAccount.setPermission(AdobeAccount.AdobePassPermission.NETWORK);
            } else {
                adobeAccount.setPermission(null);
            }
        }
    }

    @Override
    protected ValidateMVPDTokenTask createValidateTokenTask(final String requestorID, final String selectedMvpd,
                                                            final ValidateMVPDTokenListener listener,
                                                            final ResourceInfo resourceInfo) {
        // Supplies a task whose POST carries the shared HTTP headers from HttpDataService.
        return new NFLValidateMVPDTokenTask(requestorID, selectedMvpd, listener, resourceInfo);
    }

    /**
     * Updates the permission before forwarding each result to the wrapped listener; a null wrapped
     * listener is allowed.
     */
    private class FatCheckListener implements AdobeListenerCheckAuthorization {
        private final AdobeListenerCheckAuthorization mParentListener;

        public FatCheckListener(final AdobeListenerCheckAuthorization parent) {
            mParentListener = parent;
        }

        @Override
        public void onCheckAuthorizationSuccess(final String s, final String resourceId) {
            setAdobePassPermission(resourceId);
            if (null != mParentListener) {
                mParentListener.onCheckAuthorizationSuccess(s, resourceId);
            }
        }

        @Override
        public void onCheckAuthorizationFailed(final AdobeFailedSupporter.AdobeError adobeError) {
            setAdobePassPermission(null);
            if (null != mParentListener) {
                mParentListener.onCheckAuthorizationFailed(adobeError);
            }
        }
    }

}
