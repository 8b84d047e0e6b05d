/*
 * Hosts the closed-caption settings dialog fragment in a container view and turns the fragment's
 * callbacks into this activity's result. The result starts as canceled. Only a confirmed caption
 * change sets it to OK, sends a broadcast whose action comes from
 * Extras.key(K.CLOSEDCAPTION.ACTION), and then finishes. A restart request puts a fresh dialog
 * fragment into the same container.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.common.application.extra.Extras;

public class ClosedCaptionActivity extends FragmentActivity implements ClosedCaptionDialogFragment.OnClosedCaptionChanged {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so that leaving by back or close reports a cancel unless
        // onClosedCaptionChanged later replaces it with OK.
        this.setResult(RESULT_CANCELED);
        this.setContentView(R.layout.cc_activity_closedcaption);
        final ClosedCaptionDialogFragment fragment = ClosedCaptionDialogFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.cc_container, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestRestartClosedCaptionSetting() {
        // The fragment dismisses itself before asking for this, and a new instance inflates its
        // layouts again for the current configuration.
        final ClosedCaptionDialogFragment fragment = ClosedCaptionDialogFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.cc_container, fragment);
        transaction.commit();
    }

    @Override
    public void onRequestClosedCaptionDismiss() {
        finish();
    }

    @Override
    public void onClosedCaptionChanged(final Configuraion.CC closedCaption) {
        // The result has to be set before finish() or the caller would not receive it.
        setResult(RESULT_OK);
        sendBroadcast(new Intent(Extras.key(K.CLOSEDCAPTION.ACTION)));
        finish();
    }

}
