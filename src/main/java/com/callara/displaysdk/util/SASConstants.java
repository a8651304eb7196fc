/*
 * Gathers the SDK's fixed values: the MRAID bridge script URL pair with the MRAID orientation and
 * placement-type strings, the default remote configuration, and the VPAID player URL pair. Each
 * SCSProdUrl holds two URLs, and that class decides which of them is used. DEFAULT_CONFIG is built
 * once, in a static block, when RemoteConfig is first used.
 */
package com.callara.displaysdk.util;

import androidx.annotation.NonNull;
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig$SmartConfig$AdCallParameters;
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig$SmartConfig;
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig;
import com.callara.displaysdk.coresdkdisplay.util.SCSProdUrl;
import java.util.Collections;
import java.util.Map;
import kotlin.collections.CollectionsKt;

/**
 * The SDK's constants, joined from their pieces.
 */
public abstract class SASConstants {

    /**
     * Class holding the necessary information to support MRAID creatives.
     */
    public abstract static class Mraid {

        /**
         * Represents the MRAID file URL.
         */
        @NonNull
        public static final SCSProdUrl MRAID_BRIDGE_URL = new SCSProdUrl("https://apps.sascdn.com/sdk/mraid/mraid3-bridge-1.0.min.js",
                "https://apps-dev.sascdn.com/sdk/mraid/mraid3-bridge-1.0.min.js");

        /**
         * Enum representing the different possible value of the SASAdPlacement orientation.
         */
        public enum Orientation {

            /**
             * value holds the lowercase string for each orientation.
             */
            PORTRAIT("portrait"),
            LANDSCAPE("landscape");

            public final String value;

            Orientation(final String value) {
                this.value = value;
            }

        }

        /**
         * Enum representing the placement types.
         */
        public enum PlacementType {

            /**
             * The string goes into the field type, even though the constructor parameter is named
             * value.
             */
            INLINE("inline"),
            INTERSTITIAL("interstitial");

            public final String type;

            PlacementType(final String value) {
                type = value;
            }

        }
    }

    public abstract static class RemoteConfig {

        @NonNull
        public static final SCSRemoteConfig DEFAULT_CONFIG;

        static {
            // A single entry, iabFrameworks, maps to the Kotlin list 1 to 7. It is passed as the
            // second argument of the ad call parameters, with an empty map as the first.
            final Map<String, Object> additionalParameters = Collections.singletonMap("iabFrameworks",
                    CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5, 6, 7}));
            final Map<String, Object> emptyMap = Collections.emptyMap();
            final SCSRemoteConfig$SmartConfig$AdCallParameters parametersOverride = new SCSRemoteConfig$SmartConfig$AdCallParameters(emptyMap,
                    additionalParameters);
            // The smart config takes 0, the ad server base URL, those parameters, -1 and an empty
            // string, in that order.
            final SCSRemoteConfig$SmartConfig smartOverride = new SCSRemoteConfig$SmartConfig(
                    0, "https://mobile.smartadserver.com", parametersOverride, -1, "");
            // The top-level config takes 10, null, the smart config, null, 0 and the string "-1".
            DEFAULT_CONFIG = new SCSRemoteConfig(10, null, smartOverride,
                    null, 0, "-1");
        }

    }

    /**
     * Class holding the necessary information to support VPAID creatives.
     */
    public abstract static class Vpaid {

        /**
         * Represents the VPAID file URL.
         */
        @NonNull
        public static final SCSProdUrl VPAID_PLAYER_URL = new SCSProdUrl("https://apps.sascdn.com/sdk/vpaid/vpaid-wrapper.20230424.html",
                "https://apps-dev.sascdn.com/sdk/vpaid/vpaid-wrapper.20230424.html");
    }
}
