/*
 * A plain data record for one remote log entry, built by SCSRemoteLogger.generateLog and turned
 * into JSON by SCSRemoteLogUtils. Equality covers the sampling rate, timestamp, message, level,
 * type and nodes, but not baseUrl.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class SCSRemoteLog {
    public String message;
    public URL baseUrl;
    public List<SCSLogNode> nodes;
    public LogLevel level;
    public String timestamp;
    public String type;
    public int samplingRate;

    /**
     * The numeric level orders severities, and SCSRemoteLogger compares it against its minimum
     * level; NONE is the highest value.
     */
    public enum LogLevel {
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        NONE(4);
        
        public final int level;

        LogLevel(int level) {
            this.level = level;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SCSRemoteLog) {
            SCSRemoteLog other = (SCSRemoteLog) obj;
            if (this.samplingRate == other.samplingRate) {
                String timestamp = this.timestamp;
                String otherTimestamp = other.timestamp;
                // Only the timestamp is compared null-safely; message, type and nodes must be
                // non-null on this object, or the comparison throws.
                if ((timestamp != null ? timestamp.equals(otherTimestamp) : otherTimestamp == null) && this.message.equals(other.message) && this.level == other.level && this.type.equals(other.type) && this.nodes.equals(other.nodes)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant string is the same for every log, so it changes the hash value but not
        // which logs hash alike.
        return Arrays.hashCode(new Object[]{this.timestamp, this.message, "displaysdk", this.level, Integer.valueOf(this.samplingRate), this.type, this.nodes});
    }
}
