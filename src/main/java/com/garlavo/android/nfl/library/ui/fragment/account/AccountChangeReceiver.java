/*
 * Forwards every broadcast it receives to its AccountFragment, which redraws the account panels.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AccountChangeReceiver extends BroadcastReceiver {

	/**
	 * Held so onReceive can call the package-private onAccountChanged.
	 */
	final AccountFragment accountFragment;
	
	AccountChangeReceiver(AccountFragment accountFragment) {
		this.accountFragment = accountFragment;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
	    accountFragment.onAccountChanged();
    }
}
