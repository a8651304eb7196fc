package com.callara.displaysdk.util;

/**
 * Enum representing the placement types.
 */
public enum SASConstants$Mraid$PlacementType {

    INLINE("inline"),
    INTERSTITIAL("interstitial");

    /**
     * Lowercase string form of the placement type, for example "inline".
     */
    public final String type;

    SASConstants$Mraid$PlacementType(final String value) {
        type = value;
    }

}
