package com.zaldenex.filemanager.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

/**
 * The device's Wi-Fi hotspot (access point) state. The framework gives apps no public way to
 * read it: WifiManager's isWifiApEnabled()/getWifiApConfiguration() are hidden system APIs, and
 * this class does not reach them by reflection. So it answers "no hotspot" (false / null) until a
 * public API serves it.
 */
public class HotspotManager {

    public HotspotManager(Context context) {
    }

    /** Always false: no public API tells whether the hotspot is on. */
    public boolean isHotspotEnabled() {
        return false;
    }

    /** Always null: no public API gives the hotspot's configuration. */
    public WifiConfiguration getHotspotConfiguration() {
        return null;
    }
}
