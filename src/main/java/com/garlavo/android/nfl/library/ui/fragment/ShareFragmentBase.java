/*
 * Base for the share dialogs: a title-less, cancelable DialogFragment with a transparent window
 * that closes on an outside touch. It wires the cancel and share buttons of the subclass layout to
 * its own onClick, where cancel dismisses and share calls the subclass's onShare, which reads the
 * text through getShareContent.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.garlavo.android.nfl.gamepass.R;

public abstract class ShareFragmentBase extends DialogFragment implements View.OnClickListener{

    protected EditText mEditText;
    public ShareFragmentBase() {
        super();
        // Set in the constructor so the style is in place before the dialog is created; theme 0
        // keeps the default theme for the style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(true);
        // getDialog() is null unless the fragment is shown as a dialog, so subclasses must be
        // displayed with show().
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        initComponent(view);
    }

    protected void initComponent(View rootView){
        View view = rootView.findViewById(R.id.share_btn_cancel);
        // Both buttons are optional, so layouts without one still work.
        if(view != null){
            view.setOnClickListener(this);
        }

        view = rootView.findViewById(R.id.share_btn_share);
        if(view != null){
            view.setOnClickListener(this);
        }

        mEditText = (EditText)rootView.findViewById(R.id.share_edit_text_share_content);
    }

    @Override
    public void onClick(View v) {
        // Subclasses that handle more buttons override onClick and call super first, so cancel and
        // share keep working for them.
        switch (v.getId()){
            case R.id.share_btn_cancel:
                dismiss();
                break;
            case R.id.share_btn_share:
                onShare();
                break;
        }
    }

    protected String getShareContent(){
        // Returns null when the layout has no edit text; callers treat null the same as blank
        // text.
        return mEditText == null ? null : mEditText.getText().toString();
    }

    protected abstract void onShare();
}
