// Stand-in for the display-ad SDK's URL macro helper (no registry serves the SDK), written from its
// callers: tracking and error pixel URLs carry VAST-style macros such as [ERRORCODE], which are
// filled from a map of macro names to values before the pixel is called.
package com.callara.displaysdk.coresdkdisplay.util;

import androidx.annotation.NonNull;

import java.util.Map;

public abstract class SCSUrlUtil {

    /**
     * Replaces each macro of the map, written [NAME] or URL-encoded %5BNAME%5D, with its value
     * URL-encoded. A macro absent from the URL is skipped; a null value counts as empty.
     */
    @NonNull
    public static String replaceMacroInUrl(@NonNull String url, @NonNull Map<String, String> macros) {
        String result = url;
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            String value = macro.getValue() != null ? android.net.Uri.encode(macro.getValue()) : "";
            result = result.replace("[" + macro.getKey() + "]", value)
                    .replace("%5B" + macro.getKey() + "%5D", value);
        }
        return result;
    }
}
