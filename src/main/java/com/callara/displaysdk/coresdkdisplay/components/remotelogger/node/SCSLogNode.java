package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Abstract Class to inherit from to customise the node of a log.
 */
public abstract class SCSLogNode {

    /**
     * Name of the log node
     * @return String
     */
    @NonNull
    public abstract String getName();

    /**
     * JSONObject for the node of the log.
     * @return JSONObject
     */
    @Nullable
    public abstract JSONObject getJSONObject();

    // region Public methods

    @Override
    public final boolean equals(Object other) {
        // Two nodes are equal when their names match and their JSON text matches. Two null objects
        // also count as equal.
        if (this == other) return true;
        if (!(other instanceof SCSLogNode)) return false;
        SCSLogNode otherNode = (SCSLogNode)other;
        // The JSON is compared as text, so the same keys in a different order make two nodes
        // unequal.
        return this.getName().equals(otherNode.getName()) && (this.getJSONObject() != null ? (otherNode.getJSONObject() != null && this.getJSONObject().toString().equals(otherNode.getJSONObject().toString())) : otherNode.getJSONObject() == null);
    }

    @Override
    public final int hashCode() {
        // This hash combines the name with the text of the JSONObject returned by getJSONObject.
        return Arrays.hashCode(new Object[]{this.getName(), this.getJSONObject() != null ? this.getJSONObject().toString() : null});
    }

    // endregion

}
