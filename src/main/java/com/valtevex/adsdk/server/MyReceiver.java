/*
 * Logs a fixed message each time a broadcast reaches it and does nothing else.
 */
package com.valtevex.adsdk.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtevex.sdk.LogUtils;

public class MyReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("onReceive----------------MyReceiver ");
    }

}
