/*
 * Reads the screen size in pixels from the display metrics and finds a local IPv4 address.
 * GetNetIp walks every network interface and keeps the first address that is IPv4 and not loopback
 * on an interface that is up. It saves the result to SPUtils even when the result is empty.
 */
package com.valtevex.adsdk.Utils;

import android.content.Context;

import com.valtevex.adsdk.Constant;
import com.valtevex.sdk.LogUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Stores (under Constant.SP_IP) and returns the device's first non-loopback IPv4 address, "" if none. */
    public static String GetNetIp(Context context) {
        String ip = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The ip.isEmpty() check keeps the first match; later interfaces are still
                    // iterated but ignored.
                    if (ip.isEmpty() && ni.isUp() && address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null interface list passed to Collections.list, leaves ip
            // empty, and that empty value is still stored.
            LogUtils.e("GetNetIp", e);
        }
        SPUtils.saveData(context, Constant.SP_IP, ip);
        return ip;
    }
}
