package com.callara.displaysdk.util;

/**
 * Enum representing the different possible value of the SASAdPlacement orientation.
 */
public enum SASConstants$Mraid$Orientation {

    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    /**
     * Lowercase string form of the orientation, for example "portrait".
     */
    public final String value;

    SASConstants$Mraid$Orientation(final String value) {
        this.value = value;
    }

}
