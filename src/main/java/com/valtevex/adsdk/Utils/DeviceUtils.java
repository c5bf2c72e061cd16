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

    /**
     * Finds this device's first non-loopback IPv4 address and stores it under Constant.SP_IP
     * ("" when there is none).
     */
    public static String GetNetIp(Context context) {
        String ip = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
                if (!ip.isEmpty()) {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e("GetNetIp", e);
        }
        SPUtils.saveData(context, Constant.SP_IP, ip);
        return ip;
    }
}
