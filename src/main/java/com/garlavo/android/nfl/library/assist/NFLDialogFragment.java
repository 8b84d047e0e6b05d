/*
 * Builds an indeterminate ProgressDialog whose text lives in the fragment's argument bundle under
 * KEY_MESSAGE. Keeping it there means the message comes back when the fragment is recreated,
 * because arguments are restored with it. setMessage writes the bundle and, if the dialog is
 * already up, the dialog too; onCreateDialog reads the text back through getMessage.
 */
package com.garlavo.android.nfl.library.assist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseDialogFragment;

/**
 * Progress dialog that stays up while a task runs; the task dismisses it. Subclasses may give
 * their own message by overriding getMessage.
 */
public class NFLDialogFragment extends NFLBaseDialogFragment {
    /**
     * Bundle key under which the message is kept, in both newInstance and setMessage.
     */
    private static final String KEY_MESSAGE = "NFLDialogFragment.message";

    public static NFLDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        NFLDialogFragment dialog = new NFLDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Only touches outside are turned off, so the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getMessage());
        return dialog;
    }

    protected String getMessage() {
        Bundle args = getArguments();
        // Null arguments or a missing key give a null message.
        return args != null ? args.getString(KEY_MESSAGE) : null;
    }

    /**
     * Changes the message of the shown dialog; before it shows, the message it will show.
     */
    public void setMessage(String message) {
        // Creates the bundle when newInstance was not used, so the put below never hits null.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString(KEY_MESSAGE, message);
        // getDialog is null before onCreateDialog runs, and the instanceof test covers that; the
        // stored message is then used when the dialog is created.
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }

    public void show(FragmentManager manager) {
        // Fixed tag, so a caller can find the fragment by "NFLDialogFragment" in the manager.
        show(manager, "NFLDialogFragment");
    }
}
