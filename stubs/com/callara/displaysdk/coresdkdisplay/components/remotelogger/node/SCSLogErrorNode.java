// Stand-in for the display-ad SDK's error node of a remote log (no registry serves the SDK), written
// from its caller: the error, and the ad response, ad call URL and post parameters it came from.
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.Nullable;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SCSLogErrorNode extends SCSLogNode {

    @Nullable
    public JSONObject jsonNode;

    public SCSLogErrorNode(String message, @Nullable String adResponse, @Nullable String adCallUrl, @Nullable String postParameters) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message", message);
        if (adResponse != null) {
            map.put("adResponse", adResponse);
        }
        if (adCallUrl != null) {
            map.put("adCallUrl", adCallUrl);
        }
        if (postParameters != null) {
            map.put("postParameters", postParameters);
        }
        try {
            jsonNode = SCSUtil.mapToSortedJSONObject(map);
        } catch (JSONException e) {
            jsonNode = null;
        }
    }

    @Override
    public final String getName() {
        return "error";
    }

    @Override
    @Nullable
    public final JSONObject getJSONObject() {
        return jsonNode;
    }
}
