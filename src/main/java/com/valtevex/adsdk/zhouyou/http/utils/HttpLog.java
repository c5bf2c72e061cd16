/*
 * Routes the HTTP layer's messages to android.util.Log under one tag. While enabled is false,
 * every method does nothing.
 */
package com.valtevex.adsdk.zhouyou.http.utils;

import android.util.Log;

/** Log of the HTTP layer; silent until EasyHttp.debug(tag, true). */
public class HttpLog {
    public static String tag = "EasyHttp";
    public static boolean enabled = false;

    public static void v(String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
