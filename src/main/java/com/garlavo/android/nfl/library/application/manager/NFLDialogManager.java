/*
 * Static helpers that build and show Android alert dialogs for account and playback errors and for
 * confirming exit. Most use AlertDialog.Builder directly, while showNoAccessAlert(Context) and
 * showNoCoachFilmAlert go through DialogHelper with string resources. setBlockDialog turns an
 * NFLAccountManager access code into a message and returns the shown dialog so the caller can keep
 * it. The helpers that check for a null context do nothing when given one, and the others do not
 * check.
 */
package com.garlavo.android.nfl.library.application.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.common.util.DialogHelper;

public class NFLDialogManager {
    private NFLDialogManager() {
    }

    /**
     * Shows a single negative button; the caller's listener handles the click, and the dialog
     * itself is not kept or returned.
     */
    public static void showBlockDialog(Activity activity, String title, String message, String negativeButtonText, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButtonText, onClickListener);
        builder.show();
    }

    public static void showAlertDialog(Context context, String message) {
        // The default listener cancels the dialog, so tapping OK only closes it.
        showAlertDialog(context, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ALERT_DIALOG_TITLE_ALERT));
        builder.setMessage(message);
        // The button label is the literal "OK", unlike the string resource used by the other
        // helpers.
        builder.setPositiveButton("OK", onClickListener);
        builder.create().show();
    }

    /**
     * Only ACCOUNT_NO_ACCESS and ACCOUNT_BLOCKED are accepted; ACCOUNT_SUCCESS,
     * ACCOUNT_NO_PRODUCT_ACCESS or any other value throws IllegalArgumentException before anything
     * is shown. The cancel listener covers closing by back press, and the click listener covers
     * the button.
     */
    public static AlertDialog setBlockDialog(Context context, int accessResult, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);

        switch (accessResult) {
            case NFLAccountManager.ACCOUNT_NO_ACCESS:
                builder.setMessage(R.string.ACCOUNT_ERROR_NO_ACCESS);
                break;
            case NFLAccountManager.ACCOUNT_BLOCKED:
                builder.setMessage(R.string.ACCOUNT_ERROR_BLACKOUT);
                break;
            default:
                throw new IllegalArgumentException("Error accountCode.");
        }

        builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, onClickListener);
        builder.setOnCancelListener(onCancelListener);
        // show() both creates and displays the dialog, and returns it to the caller.
        return builder.show();
    }

    public static void showNoAccessAlert(Context context) {
        if (context != null) {
            DialogHelper.showAlertDialog(context,
                    R.string.VIDEO_NO_SUBSCRIPTION_ALERT_TITLE,
                    R.string.VIDEO_NO_SUBSCRIPTION_CONTENT,
                    true,
                    new int[]{R.string.ALERT_DIALOG_BUTTON_OK},
                    null);
        }
    }

    public static void showNoCoachFilmAlert(Context context) {
        if (context != null) {
            DialogHelper.showAlertDialog(context,
                    R.string.VIDEO_NO_SUBSCRIPTION_ALERT_TITLE,
                    R.string.VIDEO_COACH_UNAVAILABLE,
                    true,
                    new int[]{R.string.ALERT_DIALOG_BUTTON_OK},
                    null);
        }
    }

    /**
     * Same layout as the resource-based overload, but takes the message as text and dismisses on
     * OK.
     */
    public static void showNoAccessAlert(Context context, String message) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Exit finishes the given activity. When a callback is passed, both the Cancel button and a
     * back-press cancel run it, so the caller hears of either way out; without one, Cancel only
     * closes the dialog.
     */
    public static void showConfirmExitDialog(final Activity activity, final Runnable cancelCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
        builder.setMessage(R.string.ALERT_DIALOG_CONFIRM_EXIT);
        builder.setPositiveButton(R.string.ALERT_DIALOG_BUTTON_EXIT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });
        if (cancelCallback != null) {
            builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancelCallback.run();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancelCallback.run();
                }
            });
        } else {
            builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_CANCEL, null);
        }

        builder.show();
    }

}
