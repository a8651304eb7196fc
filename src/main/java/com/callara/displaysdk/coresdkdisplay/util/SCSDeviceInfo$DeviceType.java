package com.callara.displaysdk.coresdkdisplay.util;

public enum SCSDeviceInfo$DeviceType {
    /**
     * The value is independent of the ordinal: UNKNOWN has ordinal 0 but value -1, and TV has
     * value 1.
     */
    DEVICE_TYPE_UNKNOWN(-1),
    DEVICE_TYPE_MOBILE(0),
    DEVICE_TYPE_TV(1);

    public final int value;

    SCSDeviceInfo$DeviceType(int value) {
        this.value = value;
    }
}
