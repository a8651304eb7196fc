// Stand-in for the display-ad SDK's remote configuration (no registry serves the SDK): the ad call's
// parameters that override the SDK's own, and those that it adds.
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

import java.util.Map;

public final class SCSRemoteConfig$SmartConfig$AdCallParameters {
    public final Map<String, Object> parametersOverride;
    public final Map<String, Object> additionalParameters;

    public SCSRemoteConfig$SmartConfig$AdCallParameters(Map<String, Object> parametersOverride, Map<String, Object> additionalParameters) {
        this.parametersOverride = parametersOverride;
        this.additionalParameters = additionalParameters;
    }
}
