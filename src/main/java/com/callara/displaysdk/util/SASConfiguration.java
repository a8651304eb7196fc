package com.callara.displaysdk.util;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Holds the configuration state of the Callara Display SDK.
 */
public final class SASConfiguration {

    /**
     * Starts false, and nothing in this class sets it.
     */
    public static boolean isConfigured;

    /** The ad server that banner views ask for ads; set by the app's ad view provider. */
    public static String baseUrl;

    @NonNull
    public static final SASConfiguration INSTANCE = new SASConfiguration();

    @NonNull
    public static final SASConfigurationLogDataSource logDataSource = new SASConfigurationLogDataSource();

    @NonNull
    public static final Object locationManagerDataSource;

    static {
        // Display SDK hello message
        Log.d("DisplaySDK", "[Callara] Callara-Display-SDK 8.6.1 (f3b8c791)");
        // Created once during class initialization, right after the hello message is logged.
        locationManagerDataSource = new Object();
    }
}
