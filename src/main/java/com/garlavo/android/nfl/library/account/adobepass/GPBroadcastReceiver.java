package com.garlavo.android.nfl.library.account.adobepass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

public class GPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Hands every broadcast, with its context, straight to Analytics.processReferrer without filtering.
        Analytics.processReferrer(context, intent);

    }
}
