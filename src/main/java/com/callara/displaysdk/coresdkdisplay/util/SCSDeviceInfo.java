package com.callara.displaysdk.coresdkdisplay.util;

public final class SCSDeviceInfo {
    /**
     * This is the only instance, since the constructor is private. No per-device state is held
     * here.
     */
    public static final SCSDeviceInfo INSTANCE = new SCSDeviceInfo();

    private SCSDeviceInfo() {
    }
}
