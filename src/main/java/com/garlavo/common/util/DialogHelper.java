/*
 * Static helpers that build and show Android dialogs: alert, progress, custom-view and fragment
 * dialogs. The resource-id overloads of showAlertDialog turn icon, title, message and button ids
 * into objects, treat NO_ID or a null array as absent, and pass them to the Drawable/String
 * overload. That overload builds the dialog with createAlertDialogBuilder and then shows it.
 * showCustomaDialog and the int-based showProgressDialog work the same way: they resolve or
 * inflate their inputs, create the dialog, then show it and return it. The Activity-taking methods
 * build their dialogs directly, and some of them finish that Activity when the dialog is left.
 */
package com.garlavo.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

public class DialogHelper {
    /**
     * Sentinel for "no resource". Every overload skips the lookup for an id equal to -1, so that
     * part of the dialog is left unset.
     */
    public final static int NO_ID = -1;
    /**
     * Every dialog shown by showFragmentDialog is registered with the FragmentManager under this
     * one tag.
     */
    public final static String TAG_FRAGMENT_DIALOG = "Dialog Fragment";

    /**
     * Only the static members are used, so the constructor is private.
     */
    private DialogHelper() {
    }

    /**
     * 显示错误对话框 点击按钮或取消时结束Activity
     */
    public static void showErrorDialog(final Activity activity, final String title, final String message, final String quite) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(quite, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        builder.show();
    }


    /**
     * The callback, if non-null, runs when the user taps the single button or cancels the dialog.
     * Callers therefore get one place to continue for both ways out.
     */
    public static void showMessageDialog(final Activity activity,
                                         final String title, final String message,
                                         final String dismiss, final Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(dismiss, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        builder.show();
    }


    /**
     * Offers to open link with ACTION_VIEW. When all is true, every way out (open, decline,
     * cancel) also finishes the Activity. When all is false, only the positive button does
     * anything.
     */
    public static void showLinkDialog(final Activity activity, String title, String message,
                                      String connect, String quite,
                                      final String link, final boolean all) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(connect, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The viewer is started before finish(), so the new screen is launched from this
                // Activity even when all then closes it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(link)));
                if (all) {
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(quite, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (all) {
                    activity.finish();
                }
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (all) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }


    /**
     * The close button is added only when close is non-null. The callback runs from that button or
     * from cancel. A cancel can happen only when cancelable is true, so with cancelable false and
     * close null the callback never fires and the caller must dismiss the returned dialog.
     */
    public static ProgressDialog showProgressDialog(final Activity activity,
                                                    final String title, final String message,
                                                    final String close,
                                                    final boolean indeterminate,
                                                    final boolean cancelable,
                                                    final boolean canceledOnTouchOutside,
                                                    final Runnable callback) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (close != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, close, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.run();
                }
            }
        });

        dialog.show();
        return dialog;
    }


    /**
     * Message-only alert: passes NO_ID as the title here, and the next overload passes NO_ID as
     * the icon.
     */
    public static AlertDialog showAlertDialog(Context context, int messageId) {
        return showAlertDialog(context, NO_ID, messageId);
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId) {
        return showAlertDialog(context, NO_ID, titleId, messageId);
    }

    public static AlertDialog showAlertDialog(Context context, int iconId, int titleId, int messageId) {
        // Defaults to cancelable with no buttons, so the resulting dialog can only be left by
        // cancelling it.
        return showAlertDialog(context, iconId, titleId, messageId, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId,
                                              boolean cancelable,
                                              int[] buttonTextIds,
                                              OnClickListener listener) {
        return showAlertDialog(context, NO_ID, titleId, messageId, cancelable, buttonTextIds, listener);
    }

    /**
     * Each id left at NO_ID stays null, and a null array gives null buttons. For example, iconId
     * NO_ID, a real titleId and messageId NO_ID gives a dialog with only a title.
     */
    public static AlertDialog showAlertDialog(Context context, int iconId, int titleId, int messageId,
                                              boolean cancelable,
                                              int[] buttonTextIds,
                                              OnClickListener listener) {
        Drawable icon = null;
        String title = null;
        String message = null;
        String[] buttons = null;
        if (iconId != NO_ID) {
            icon = context.getResources().getDrawable(iconId);
        }
        if (titleId != NO_ID) {
            title = context.getString(titleId);
        }
        if (messageId != NO_ID) {
            message = context.getString(messageId);
        }
        if (buttonTextIds != null) {
            final int length = buttonTextIds.length;
            // Every id in the array is resolved and must be a valid string id. However, only the
            // first three entries become buttons in createAlertDialogBuilder.
            buttons = new String[length];
            for (int i = 0; i < length; i++) {
                buttons[i] = context.getString(buttonTextIds[i]);
            }
        }
        return showAlertDialog(context, icon, title, message, cancelable, buttons, listener);
    }

    /**
     * Despite its name, iconId here is a Drawable; null means no icon.
     */
    public static AlertDialog showAlertDialog(Context context, Drawable iconId,
                                              String title, String message,
                                              boolean cancelable,
                                              String[] buttonTexts,
                                              OnClickListener listener) {
        AlertDialog dialog = createAlertDialogBuilder(
                context, iconId, title, message, cancelable, buttonTexts, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Each layout is inflated with no parent, so layout params on its root view are not applied.
     * An id of NO_ID leaves that part out.
     */
    public static AlertDialog showCustomaDialog(Context context, int titleView, int messageView, boolean cancelable) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View title = null;
        View message = null;
        if (titleView != NO_ID) {
            title = layoutInflater.inflate(titleView, null, false);
        }
        if (messageView != NO_ID) {
            message = layoutInflater.inflate(messageView, null, false);
        }
        return showCustomaDialog(context, title, message, cancelable);

    }

    public static AlertDialog showCustomaDialog(Context context, View titleView, View meaageView, boolean cancelable) {
        AlertDialog dialog = createCustomaDialog(context, titleView, meaageView, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Progress dialog with only a message: the title is NO_ID and there are no buttons.
     */
    public static ProgressDialog showProgressDialog(Context context, int messageId, boolean cancelable) {
        return showProgressDialog(context, NO_ID, messageId, cancelable);
    }

    public static ProgressDialog showProgressDialog(Context context, int titleId, int messageId, boolean cancelable) {
        return showProgressDialog(context, titleId, messageId, cancelable, null, null);
    }

    public static ProgressDialog showProgressDialog(Context context, int titleId, int messageId, boolean cancelable,
                                                    int[] buttonTextIds, final OnClickListener listener) {
        ProgressDialog dialog = createProgressDialog(context, titleId, messageId, cancelable, buttonTextIds, listener);
        dialog.show();
        return dialog;
    }

    /**
     * A null fragment is ignored and returned as null. Otherwise it is shown under
     * TAG_FRAGMENT_DIALOG, so callers can find it again with findFragmentByTag.
     */
    public static DialogFragment showFragmentDialog(final FragmentManager manager, final DialogFragment fragment) {
        if (fragment != null) {
            fragment.show(manager, TAG_FRAGMENT_DIALOG);
        }
        return fragment;
    }

    /**
     * Builds but does not show a progress dialog. Button ids map by position to positive, negative
     * and neutral. The one listener serves all three buttons and can tell them apart by its which
     * argument.
     */
    public static ProgressDialog createProgressDialog(Context context,
                                                      int titleId, int messageId,
                                                      boolean cancelable,
                                                      int[] buttonTextIds, OnClickListener listener) {

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIcon(null);
        dialog.setCancelable(cancelable);
        if (titleId != NO_ID) {
            // setTitle(int) resolves the id itself, while the message is first fetched as a
            // String.
            dialog.setTitle(titleId);
        }
        if (messageId != NO_ID) {
            dialog.setMessage(context.getString(messageId));
        }

        if (buttonTextIds != null) {
            if (buttonTextIds.length > 0) {
                // For example, {ok, cancel} sets only the positive and negative buttons, and an
                // empty array sets none.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        context.getText(buttonTextIds[0]), listener);
            }
            if (buttonTextIds.length > 1) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        context.getText(buttonTextIds[1]), listener);
            }
            if (buttonTextIds.length > 2) {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        context.getText(buttonTextIds[2]), listener);
            }
        }
        return dialog;
    }

    public static AlertDialog createCustomaDialog(Context context, View titleView, View messageView, boolean cancelable) {
        // create() builds the dialog without showing it, so callers decide when to show it.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        if (titleView != null) {
            dialog.setCustomTitle(titleView);
        }
        if (messageView != null) {
            // setView places the layout in the content area below the title.
            dialog.setView(messageView);
        }
        return dialog;
    }

    public static AlertDialog createAlertDialogBuilder(Context context, Drawable iconId,
                                                       String title, String message,
                                                       boolean cancelable,
                                                       String[] buttonTexts,
                                                       OnClickListener listener) {
        // A null icon, title or message is passed straight through, so that part simply stays
        // empty.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setIcon(iconId);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);

        // Same positional mapping as createProgressDialog: index 0 is positive, 1 is negative, 2
        // is neutral, and any further entries are ignored.
        if (buttonTexts != null) {
            if (buttonTexts.length > 0) {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        buttonTexts[0], listener);
            }
            if (buttonTexts.length > 1) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        buttonTexts[1], listener);
            }
            if (buttonTexts.length > 2) {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                        buttonTexts[2], listener);
            }
        }
        return dialog;

    }
}
