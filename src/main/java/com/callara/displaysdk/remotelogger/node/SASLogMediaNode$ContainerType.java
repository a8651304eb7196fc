package com.callara.displaysdk.remotelogger.node;

/**
 * Container types for the log node of the media chapter.
 */
public enum SASLogMediaNode$ContainerType {

    NONE(0),
    VAST(1);

    /**
     * Numeric code of the container type: 0 for NONE, 1 for VAST.
     */
    public final int value;

    SASLogMediaNode$ContainerType(final int value) {
        this.value = value;
    }

}
