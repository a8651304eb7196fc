package com.callara.displaysdk.coresdkdisplay.util;

/**
 * Each size fixes one float, rising from SMALL at 30 through REGULAR at 44 to LARGE at 50.
 */
public enum SCSButtonSize {
    SMALL(30.0f),
    REGULAR(44.0f),
    LARGE(50.0f);

    public final float dp;

    SCSButtonSize(float f) {
        this.dp = f;
    }
}
