package com.valtevex.iconad.utils;

import android.os.Build;

/** Tells whether the device looks like an emulator or a test device. */
public class AntiSpamUtils {

    /** True when the build properties look like an emulator or a test build. */
    public static boolean startAntiSpamDetection() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("test-keys")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || product.startsWith("sdk")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu");
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
