package com.valtevex.adsdk.ui;

import android.os.Bundle;

/**
 * Portrait video interstitial: the vertical video pages of FullScreenADActivity. Opened without
 * "data" (ShortcutActivity passes only whereFrom) it shows the local portrait interstitial ads,
 * as a shortcut launch does.
 */
public class VideoADActivity extends FullScreenADActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("data") == null) {
            getIntent().putExtra("isshortcuts", true);
        }
        // onDestroy sends the heartbeat, so it is ready even when there is no ad and the screen
        // closes at once.
        initHbData();
        super.onCreate(savedInstanceState);
    }
}
