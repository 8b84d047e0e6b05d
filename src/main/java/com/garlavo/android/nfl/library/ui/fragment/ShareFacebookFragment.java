/*
 * Facebook variant of the share dialog: on attach it creates the FacebookAccount singleton with a
 * fixed configuration, and on share it acts only when the entered text is not blank. If the
 * account reports a Facebook login, only a share analytics action is recorded; otherwise a
 * no-account dialog in Facebook mode is shown as a child fragment.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.share.facebook.FacebookAccount;
import com.garlavo.android.nfl.library.share.facebook.FacebookConfiguration;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;

public class ShareFacebookFragment extends ShareFragmentBase {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built from the application context, so the account object does not keep the activity
        // alive; it is created again on every attach.
        FacebookAccount.createInstance(getActivity().getApplicationContext(),
                new FacebookConfiguration(true, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_share_facebook_layout, container, false);
    }

    @Override
    protected void onShare() {
        String shareContent = getShareContent();
        // A null result (no edit text in the layout) and whitespace-only text are both ignored.
        if(shareContent != null && shareContent.trim().length() > 0){
            if(FacebookAccount.getInstance().isLoginFacebook()){
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SHARE, "fbshare");
            } else{
                // Passing true selects the Facebook titles in the no-account dialog.
                ShareNoAccountFragment.createInstance(true).show(getChildFragmentManager(), "ShareNoAccountFacebook");
            }
        }
    }
}
