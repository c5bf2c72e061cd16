package com.valtevex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK log helper: all arguments are joined with a space and logged under the tag "AlgorSdk".
 * e always logs; i and d only while debug is on.
 */
public class LogUtils {
    private static final String TAG = "AlgorSdk";
    private static boolean debug = true;

    public static void setDebug(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void i(Object... args) {
        if (debug) {
            Log.i(TAG, join(args));
        }
    }

    public static void d(Object... args) {
        if (debug) {
            Log.d(TAG, join(args));
        }
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(args[i]);
            }
        }
        return sb.toString();
    }
}
