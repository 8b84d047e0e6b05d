/*
 * Shows the caption settings as a dialog-style fragment. It inflates a frame layout, nests the
 * button layout inside it and, once the view exists, adds a ClosedCaptionSettingsFragment to a
 * child container. Clicks on close, reset and OK go to the settings fragment's reset() or save(),
 * and the outcome is reported through OnClosedCaptionChanged. That listener normally comes from
 * the host activity in onAttach and is cleared in onDetach, so each callback first checks it for
 * null.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;

public class ClosedCaptionDialogFragment extends DialogFragment {

    /**
     * The same tag is used both for show() and for the child settings fragment in initComponent.
     */
    private static final String TAG = ClosedCaptionSettingsFragment.class.getSimpleName();

    ClosedCaptionSettingsFragment mFragment;
    OnClosedCaptionChanged mOnClosedCaptionChanged;

    public static ClosedCaptionDialogFragment newInstance() {
        return new ClosedCaptionDialogFragment();
    }

    public ClosedCaptionDialogFragment() {
        this.setCancelable(true);
        // Runs at construction, so the style and cancelable flag are in place before the dialog is
        // created.
        this.setStyle(STYLE_NO_FRAME, getTheme());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnClosedCaptionChanged, or this cast throws
        // ClassCastException while the fragment attaches.
        this.mOnClosedCaptionChanged = (OnClosedCaptionChanged) activity;
    }

    @Override
    public void onDetach() {
        // After detach the listener is null, so late clicks or configuration changes skip the
        // callbacks.
        this.mOnClosedCaptionChanged = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inner layout is inflated with attachToRoot false and then added by hand, so it takes
        // its layout params from cc_dialog_container.
        final View view = inflater.inflate(R.layout.cc_fragment_closedpation, container, false);
        final ViewGroup group = (ViewGroup) view.findViewById(R.id.cc_dialog_container);
        group.addView(inflater.inflate(R.layout.cc_inflate_closedcaption_dialog, group, false));
        return view;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(mOnDismissListener);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent must run after the view exists, because the child fragment's container and
        // the buttons live in this view.
        this.initComponent(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog dismisses itself instead of relaying out, and the host rebuilds it from a new
        // instance for the new configuration.
        this.dismiss();
        if (this.mOnClosedCaptionChanged != null) {
            this.mOnClosedCaptionChanged.onRequestRestartClosedCaptionSetting();
        }
    }

    public void show(final FragmentManager manager) {
        this.show(manager, TAG);
    }

    /**
     * A listener set before attach is overwritten by onAttach, so this only lasts if it is called
     * after attaching.
     */
    public void setClosedCaptionListener(final OnClosedCaptionChanged callback) {
        this.mOnClosedCaptionChanged = callback;
    }

    private void initComponent(final View view) {
        view.findViewById(R.id.cc_closed).setOnClickListener(this.mOnClickListener);
        view.findViewById(R.id.cc_reset).setOnClickListener(this.mOnClickListener);
        view.findViewById(R.id.cc_ok).setOnClickListener(this.mOnClickListener);
        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        this.mFragment = new ClosedCaptionSettingsFragment();
        // Gives the child the same arguments bundle (possibly null) that this fragment received.
        this.mFragment.setArguments(getArguments());
        // replace rather than add, so that recreating the view does not stack several settings
        // fragments in the container.
        transaction.replace(R.id.cc_settings_container, this.mFragment, TAG).commit();
    }

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(final DialogInterface dialog) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only the three button ids are handled, and any other id falls through with no
            // effect. mFragment is always set here, because the listeners are attached in
            // initComponent after it is created.
            final int id = v.getId();
            Configuraion.CC cc;
            switch (id) {
                case R.id.cc_closed:
                    dismiss();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onRequestClosedCaptionDismiss();
                    }
                    break;
                case R.id.cc_reset:
                    // Reset and OK report the resulting CC to the listener before dismissing,
                    // while close dismisses first and then asks the host to finish.
                    cc = mFragment.reset();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onClosedCaptionChanged(cc);
                    }
                    dismiss();
                    break;
                case R.id.cc_ok:
                    cc = mFragment.save();
                    if (mOnClosedCaptionChanged != null) {
                        mOnClosedCaptionChanged.onClosedCaptionChanged(cc);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Callbacks the host gets from the dialog: rebuild after a configuration change, close without
     * changes, or apply a new caption setting.
     */
    public interface OnClosedCaptionChanged {
        void onRequestRestartClosedCaptionSetting();

        void onRequestClosedCaptionDismiss();

        void onClosedCaptionChanged(Configuraion.CC closedCaption);
    }
}
