package com.callara.displaysdk.coresdkdisplay.util;

import java.util.HashMap;

public abstract class SCSConstants$CustomerFeedback {
    /**
     * Reasons are keyed by integer codes 1 to 6. Looking up any other code returns null from get,
     * so callers must handle a missing reason.
     */
    public static final HashMap<Integer, String> DEFAULT_REASONS = new HashMap<Integer, String>() {
        {
            put(1, "The ad is covering the page content");
            put(2, "There is no ad shown here");
            put(3, "The ad is inappropriate");
            put(4, "The ad is malicious");
            put(5, "I am not interested in this ad");
            put(6, "This ad is not appropriate for my age");
        }
    };
}
