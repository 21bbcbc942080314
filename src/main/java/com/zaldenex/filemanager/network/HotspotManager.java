package com.zaldenex.filemanager.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi hotspot (access point) state, read through WifiManager's hidden
 * isWifiApEnabled() and getWifiApConfiguration(). Where the framework lacks them or refuses the
 * call, it answers "no hotspot" (false / null).
 */
public class HotspotManager {

    private final WifiManager wifiManager;

    public HotspotManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private Object call(String method) {
        try {
            return WifiManager.class.getMethod(method).invoke(wifiManager);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public boolean isHotspotEnabled() {
        return Boolean.TRUE.equals(call("isWifiApEnabled"));
    }

    public WifiConfiguration getHotspotConfiguration() {
        return (WifiConfiguration) call("getWifiApConfiguration");
    }
}
