package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.util.SCSProdUrl;

/**
 * Class holding the necessary information to support VPAID creatives.
 */
public abstract class SASConstants$Vpaid {

    /**
     * Represents the VPAID file URL.
     */
    @NonNull
    public static final SCSProdUrl VPAID_PLAYER_URL = new SCSProdUrl("https://apps.sascdn.com/sdk/vpaid/vpaid-wrapper.20230424.html",
            "https://apps-dev.sascdn.com/sdk/vpaid/vpaid-wrapper.20230424.html");
}
