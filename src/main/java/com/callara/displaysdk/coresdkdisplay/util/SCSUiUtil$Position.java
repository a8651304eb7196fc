package com.callara.displaysdk.coresdkdisplay.util;

/**
 * Every value needs its own branch in SCSUiUtil.applyWindowInsets, which otherwise throws.
 */
public enum SCSUiUtil$Position {
    TOP,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM,
    BOTTOM_RIGHT,
    FULLSCREEN
}
