package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.util.SCSProdUrl;

/**
 * Class holding the necessary information to support MRAID creatives.
 */
public abstract class SASConstants$Mraid {

    /**
     * Represents the MRAID file URL.
     */
    @NonNull
    public static final SCSProdUrl MRAID_BRIDGE_URL = new SCSProdUrl("https://apps.sascdn.com/sdk/mraid/mraid3-bridge-1.0.min.js",
            "https://apps-dev.sascdn.com/sdk/mraid/mraid3-bridge-1.0.min.js");
}
