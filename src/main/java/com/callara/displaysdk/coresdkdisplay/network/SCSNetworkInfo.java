/*
 * Classifies the current connection. It checks Wi-Fi first, using ConnectivityManager
 * capabilities, and otherwise maps TelephonyManager's data network type to a coarse cellular
 * category. It reads the application context kept in SCSUtil and returns UNKNOWN when none is set.
 * Exceptions from either system service are swallowed, and the method falls back to the next check
 * or to a 2G result.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;

public abstract class SCSNetworkInfo {
    public static final SCSNetworkInfo$NetworkType getNetworkType() {
        SCSNetworkInfo$NetworkType networkType = SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_UNKNOWN;
        Context context = SCSUtil.lastKnownApplicationContext;
        if (context == null) {
            return networkType;
        }
        Object systemService = context.getSystemService("connectivity");
        systemService.getClass();
        ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
        boolean isWifi = false;
        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                // hasTransport(1) checks NetworkCapabilities.TRANSPORT_WIFI; null capabilities or
                // no active network leave isWifi false.
                Boolean hasWifiTransport = networkCapabilities == null ? null : Boolean.valueOf(networkCapabilities.hasTransport(1));
                if (hasWifiTransport != null) {
                    isWifi = hasWifiTransport.booleanValue();
                }
            }
        } catch (Throwable unused) {
        }
        if (isWifi) {
            return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_WIFI;
        }
        int dataNetworkType = 0;
        try {
            Object telephonyService = context.getSystemService("phone");
            telephonyService.getClass();
            // getDataNetworkType can throw, for example a SecurityException without phone-state
            // permission; the catch then leaves dataNetworkType at 0.
            dataNetworkType = ((TelephonyManager) telephonyService).getDataNetworkType();
        } catch (Throwable unused2) {
        }
        // Codes follow TelephonyManager.NETWORK_TYPE_*, where 15 is HSPAP and 13 is LTE.
        if (dataNetworkType == 15) {
            return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_H_PLUS;
        }
        if (dataNetworkType == 13) {
            return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_4G;
        }
        // 3 (UMTS) maps to 3G, and 8, 9 and 10 (HSDPA, HSUPA, HSPA) map to 3G+; 0 (unknown or a
        // failed lookup) and every other code fall through to 2G.
        if (dataNetworkType != 0) {
            if (dataNetworkType != 3) {
                if (dataNetworkType != 8) {
                    if (dataNetworkType != 9) {
                        if (dataNetworkType != 10) {
                            return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_2G;
                        }
                    }
                }
                return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_3G_PLUS;
            }
            return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_3G;
        }
        return SCSNetworkInfo$NetworkType.NETWORK_CONNECTION_TYPE_2G;
    }
}
