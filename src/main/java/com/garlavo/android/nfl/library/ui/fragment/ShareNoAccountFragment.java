/*
 * Dialog that tells the user no sharing account is set up, with its title and subtitle chosen by
 * the isFacebook flag. The flag is given through createInstance, written to the saved instance
 * state and read back in onCreate, because a re-created fragment is built through the no-argument
 * constructor and would otherwise lose it. The settings button starts ShareTwitterLoginActivity
 * and then closes the dialog, in both modes; the cancel button only closes it.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.basename.activity.ShareTwitterLoginActivity;
import com.garlavo.android.nfl.gamepass.R;

public class ShareNoAccountFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Key under which isFacebook is stored in the saved instance state bundle.
     */
    private static final String KEY_IS_FACEBOOK = "isFacebook";

    /**
     * False unless set, which selects the Twitter texts.
     */
    private boolean isFacebook;

    /**
     * Creates this fragment with the given network selection.
     */
    public static ShareNoAccountFragment createInstance(boolean isFacebook){
        ShareNoAccountFragment fragment = new ShareNoAccountFragment();
        // Set through a setter rather than fragment arguments, so it survives re-creation only
        // through onSaveInstanceState.
        fragment.setFacebook(isFacebook);
        return fragment;
    }

    public ShareNoAccountFragment() {
        super();
        // Applies the no-account dialog style with no title bar before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.nl_common_share_no_account_dialog_style);
    }

    public void setFacebook(boolean isFacebook) {
        this.isFacebook = isFacebook;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the default, so a bundle without the key leaves the flag as it
            // is.
            isFacebook = savedInstanceState.getBoolean(KEY_IS_FACEBOOK, isFacebook);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_FACEBOOK, isFacebook);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_comp_share_no_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        // Same window setup as ShareFragmentBase: transparent background and dismissal on an
        // outside touch.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        initComponent(view);
    }

    private void initComponent(View rootView){
        TextView title = (TextView)rootView.findViewById(R.id.share_no_account_title);
        if(title != null){
            // For example, createInstance(true) shows the Facebook title, while
            // createInstance(false) shows the Twitter title.
            title.setText(getString(isFacebook ? R.string.SHARE_NO_ACCOUNT_TITLE_FACEBOOK : R.string.SHARE_NO_ACCOUNT_TITLE_TWITTER));
        }

        title = (TextView)rootView.findViewById(R.id.share_no_account_sub_title);
        if(title != null){
            title.setText(getString(isFacebook ? R.string.SHARE_NO_ACCOUNT_SUB_TITLE_FACEBOOK : R.string.SHARE_NO_ACCOUNT_SUB_TITLE_TWITTER));
        }

        View view = rootView.findViewById(R.id.share_no_account_btn_settings);
        if(view != null){
            view.setOnClickListener(this);
        }

        view = rootView.findViewById(R.id.share_no_account_btn_cancel);
        if(view != null){
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_no_account_btn_settings:
                // Starts the Twitter login activity whether the flag is true or false;
                // getActivity() must be non-null, so this only works while attached.
                getActivity().startActivity(new Intent(getActivity(), ShareTwitterLoginActivity.class));
                // Closed after starting the activity so the dialog is gone when the user returns.
                dismiss();
                break;
            case R.id.share_no_account_btn_cancel:
                dismiss();
                break;
        }
    }
}
