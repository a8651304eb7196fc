package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The vast error node of the log.
 *
 * This class is supposed to encapsulate data related to the @error field of a log object.
 */
public final class SCSLogVastErrorNode extends SCSLogNode {

    /**
     * Name of the log vast error
     * @return String
     */
    @Override
    public final String getName() {
        // This node has no constructor that fills it. jsonNode stays null, so getJSONObject
        // returns null, until a caller assigns it directly.
        return "error";
    }

    /**
     * JSONObject for the vast error
     * @return JSONObject
     */
    @Override
    @Nullable
    public final JSONObject getJSONObject() {
        return jsonNode;
    }

    // region Properties

    @Nullable
    public JSONObject jsonNode;

    // endregion

}
