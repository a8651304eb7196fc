/*
 * Builds the JSON body for one remote log and reports VAST errors through the remote logging
 * manager. generateJSONObject flattens a SCSRemoteLog into a map of metadata fields and then adds
 * each node's JSON under the node's name. It converts that map to a sorted JSONObject.
 * logVastError wraps a VAST error's description, codes and optional response in a vast_error node.
 * It then asks the manager's logger to generate a log at ERROR level and sends it only if one is
 * generated.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogVastErrorNode;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.coresdkdisplay.vast.SCSVastConstants;
import com.callara.displaysdk.model.SASAdFormatType;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SCSRemoteLogUtils {
    public static JSONObject generateJSONObject(SCSRemoteLog log, List<SCSLogNode> list) {
        URL url = log.baseUrl;
        HashMap map = new HashMap();
        String timestamp = log.timestamp;
        String type = log.type;
        map.put("timestamp", timestamp);
        String message = log.message;
        // message and type must be non-null; empty strings are left out of the JSON rather than
        // written as "".
        if (!message.isEmpty()) {
            map.put("message", message);
        }
        // host is written only when a base URL exists and its host is non-empty.
        if ((url != null ? url.getHost() : null) != null && !(url != null ? url.getHost() : null).isEmpty()) {
            map.put("host", url != null ? url.getHost() : null);
        }
        // This value is non-null whenever url is non-null, so "secured" is written for every log
        // with a base URL: "HTTPS" lowercases to "https" and gives true, while "http" gives false.
        if ((url != null ? Boolean.valueOf(url.getProtocol().toLowerCase().equals("https")) : null) != null) {
            map.put("secured", url != null ? Boolean.valueOf(url.getProtocol().toLowerCase().equals("https")) : null);
        }
        map.put("samplingRate", Integer.valueOf(log.samplingRate));
        if (!type.isEmpty()) {
            map.put("type", type);
        }
        int ordinal = log.level.ordinal();
        // Maps the level ordinal to a severity string: for example, WARNING has ordinal 2 and
        // gives "warning", while NONE (ordinal 4) falls through to "".
        String severity = ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "" : "error" : "warning" : "info" : "debug";
        map.put("severity", severity);
        for (SCSLogNode node : log.nodes) {
            // Nodes are keyed by name, so a later node with the same name replaces an earlier one.
            map.put(node.getName(), node.getJSONObject());
        }
        try {
            // Additional nodes are added on top of the log's own nodes
            if (list != null) {
                // These are put after the log's own nodes, so an extra node wins over a log node
                // with the same name.
                for (SCSLogNode extraNode : list) {
                    map.put(extraNode.getName(), extraNode.getJSONObject());
                }
            }
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(map);
            if (jsonObject.length() > 0) {
                return jsonObject;
            }
        } catch (JSONException e) {
        }
        // Reached when the converted object is empty or the conversion throws JSONException;
        // callers treat null as "no JSON could be built".
        return null;
    }

    public static void logVastError(SASRemoteLoggerManager manager, SCSVastConstants.VastError vastError, String vastResponse) {
        if (manager != null) {
            // vastError must be non-null; only a null manager is checked for.
            String description = vastError.description;
            SCSLog.getSharedInstance().logDebug("SCSRemoteLogUtils", description);
            String name = vastError.name();
            int vastErrorCode = vastError.vastErrorCode;
            int technicalErrorCode = vastError.technicalErrorCode;
            // The manager is cast to SASRemoteLoggerManagerImpl, so any other
            // SASRemoteLoggerManager implementation throws ClassCastException here.
            SASRemoteLoggerManagerImpl managerImpl = (SASRemoteLoggerManagerImpl) manager;
            SASRemoteLoggerImpl remoteLogger = managerImpl.remoteLogger;
            SCSLogVastErrorNode vastErrorNode = new SCSLogVastErrorNode();
            HashMap map = new HashMap();
            map.put("message", description);
            if (vastResponse != null) {
                map.put("VASTResponse", vastResponse);
            }
            map.put("VASTCode", Integer.valueOf(vastErrorCode));
            map.put("smartCode", Integer.valueOf(technicalErrorCode));
            try {
                JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(map);
                if (jsonObject.length() > 0) {
                    // If conversion fails or gives an empty object, jsonNode stays unset and the
                    // node carries no payload.
                    vastErrorNode.jsonNode = jsonObject;
                }
            } catch (JSONException e) {
                SCSLog.getSharedInstance().logDebug("SCSLogVastErrorNode", "Error while creating the SCSLogVastErrorNode");
            }
            // The enum constant's name becomes the log message; generateLog can return null
            // because of the level threshold or sampling.
            SCSRemoteLog generatedLog = remoteLogger.generateLog(name, SCSRemoteLog.LogLevel.ERROR, "vast_error", managerImpl.adCallBaseUrl, managerImpl.getLogNodes(vastErrorNode));
            if (generatedLog != null) {
                // The log is sent only when generateLog kept it, which makes most VAST errors
                // subject to the same sampling as other logs.
                remoteLogger.log(generatedLog, managerImpl.networkId, managerImpl.adPlacement, SASAdFormatType.BANNER, managerImpl.currentFormatType, managerImpl.currentAdExtraParameters, managerImpl.currentAdAdapterClassName, managerImpl.channelType, false);
            }
        }
    }
}
