/*
 * Hosts a BrowserFragment and passes the launching intent's extras straight through as its
 * arguments. The caller therefore sets the URL and the options through those extras, which may be
 * null when none were sent.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.BrowserFragment;

public class BrowserActivity extends NFLBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_browser);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.browser_container,fragment).commit();
    }
}
