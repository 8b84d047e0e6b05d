/*
 * Shows a help screen that closes when the user taps it.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.gamepass.R;

public class HelpActivity extends NFLBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_activity_help);
        initComponent();
    }

    private void initComponent() {
        // The listener sits on the background view, so a tap anywhere on the background closes the
        // screen.
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
