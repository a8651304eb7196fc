package com.callara.displaysdk.remotelogger.node;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import org.json.JSONObject;

/**
 * Class representing the log node for the media chapter.
 */
public final class SASLogMediaNode extends SCSLogNode {

    /**
     * Not set in this class; getJSONObject returns it as-is, so it stays null until a caller
     * assigns it.
     */
    public JSONObject jsonNode;

    @Override
    public final JSONObject getJSONObject() {
        return jsonNode;
    }

    @NonNull
    @Override
    public final String getName() {
        return "media";
    }

    /**
     * Container types for the log node of the media chapter.
     */
    public enum ContainerType {

        NONE(0),
        VAST(1);

        /**
         * Numeric code of the container type: 0 for NONE, 1 for VAST.
         */
        public final int value;

        ContainerType(final int value) {
            this.value = value;
        }

    }
}
