package com.valtevex.adsdk.ui;

import android.os.Bundle;

/** Portrait video interstitial (FullScreenADActivity's pages); without "data" (the shortcut) it shows the local ads. */
public class VideoADActivity extends FullScreenADActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("data") == null) {
            getIntent().putExtra("isshortcuts", true);
        }
        // ready for onDestroy's heartbeat even when the screen closes at once for want of ads
        initHbData();
        super.onCreate(savedInstanceState);
    }
}
