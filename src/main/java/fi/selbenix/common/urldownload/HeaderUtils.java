package fi.selbenix.common.urldownload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * HTTP headers carry ASCII only: every other character becomes '?'.
     */
    public static String lossyConvertToAscii(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            builder.append(c < 0x80 ? c : '?');
        }
        return builder.toString();
    }

    /**
     * Joins the values of each header with ", ", as a repeated header means the same as one
     * comma-separated header.
     */
    public static Map<String, String> getFlattenedHeaderFields(Map<String, List<String>> headers) {
        Map<String, String> flattened = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                flattened.put(entry.getKey(), String.join(", ", entry.getValue()));
            }
        }
        return flattened;
    }
}
