/*
 * Supplies a remote-log node named "mediation" whose JSON content is whatever object was last
 * assigned to the public jsonNode field.
 */
package com.callara.displaysdk.remotelogger.node;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import org.json.JSONObject;

/**
 * Class representing the log node for the mediation chapter.
 */
public final class SASLogMediationNode extends SCSLogNode {

    /**
     * Stays null until a caller assigns it, and getJSONObject then returns null.
     */
    public JSONObject jsonNode;

    @Override
    public final JSONObject getJSONObject() {
        return jsonNode;
    }

    @NonNull
    @Override
    public final String getName() {
        return "mediation";
    }

}
