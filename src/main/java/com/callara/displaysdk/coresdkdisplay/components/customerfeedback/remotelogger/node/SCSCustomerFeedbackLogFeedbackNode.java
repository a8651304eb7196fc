/*
 * A remote-log node named "feedback" whose JSON payload is whatever object was last assigned to
 * the public jsonNode field, or null if nothing was assigned.
 */
package com.callara.displaysdk.coresdkdisplay.components.customerfeedback.remotelogger.node;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import org.json.JSONObject;

public final class SCSCustomerFeedbackLogFeedbackNode extends SCSLogNode {

    public JSONObject jsonNode;

    @Override
    public final String getName() {
        return "feedback";
    }

    @Override
    public final JSONObject getJSONObject() {
        return this.jsonNode;
    }
}
