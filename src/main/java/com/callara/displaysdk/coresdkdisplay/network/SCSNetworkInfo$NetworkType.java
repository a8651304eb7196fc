/*
 * Connection categories returned by SCSNetworkInfo, each carrying a fixed int code from 0 for
 * unknown to 6 for Wi-Fi.
 */
package com.callara.displaysdk.coresdkdisplay.network;

public enum SCSNetworkInfo$NetworkType {
    NETWORK_CONNECTION_TYPE_UNKNOWN(0),
    NETWORK_CONNECTION_TYPE_2G(1),
    NETWORK_CONNECTION_TYPE_3G(2),
    NETWORK_CONNECTION_TYPE_3G_PLUS(3),
    NETWORK_CONNECTION_TYPE_H_PLUS(4),
    NETWORK_CONNECTION_TYPE_4G(5),
    NETWORK_CONNECTION_TYPE_WIFI(6);

    public final int value;

    SCSNetworkInfo$NetworkType(int value) {
        this.value = value;
    }
}
