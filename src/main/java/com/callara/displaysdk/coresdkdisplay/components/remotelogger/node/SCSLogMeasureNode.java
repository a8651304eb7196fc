package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The measure node of the log.
 *
 * This class is supposed to encapsulate data related to the @measure field of a log object.
 */
public final class SCSLogMeasureNode extends SCSLogNode {

    /**
     * SCSLogMeasureNode creates a node from the data provided in parameters.
     * If the {@link java.util.Map} is empty or if an error was thrown during its creation, the object will not be considered valid.
     * @param data {@link java.util.Map} of {@link String} result of a measure in the log
     */
    public SCSLogMeasureNode(@NonNull final LinkedHashMap<String, String> data) {
        // An empty map or a JSONException leaves jsonNode null, so getJSONObject returns null for
        // that node. The exception is only logged at debug level and never rethrown.
        try {
            JSONObject jsonData = SCSUtil.mapToSortedJSONObject(data);
            // An empty JSON object is never stored, so callers only see null or a non-empty
            // object.
            if (jsonData.length() > 0) {
                jsonNode = jsonData;
            }
        } catch (JSONException jsonException) {
            SCSLog.getSharedInstance().logDebug("SCSLogMeasureNode", "Error while creating the SCSLogMeasureNode");
        }
    }

    /**
     * Name of the log measure
     * @return String
     */
    @Override
    public final String getName() {
        // This is the field name under which this node's content is placed in the log.
        return "measure";
    }

    /**
     * JSONObject for the measure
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
