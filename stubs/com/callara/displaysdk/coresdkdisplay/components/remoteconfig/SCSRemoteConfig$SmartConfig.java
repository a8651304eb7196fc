// Stand-in for the display-ad SDK's remote configuration (no registry serves the SDK): its ad part,
// the network id, the ad server's base URL, the ad call's parameters and the latest SDK version.
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

public final class SCSRemoteConfig$SmartConfig {
    public final int networkId;
    public final String baseUrl;
    public final SCSRemoteConfig$SmartConfig$AdCallParameters adCallParameters;
    public final int latestSdkVersionId;
    public final String latestSdkMessage;

    public SCSRemoteConfig$SmartConfig(int networkId, String baseUrl, SCSRemoteConfig$SmartConfig$AdCallParameters adCallParameters, int latestSdkVersionId, String latestSdkMessage) {
        this.networkId = networkId;
        this.baseUrl = baseUrl;
        this.adCallParameters = adCallParameters;
        this.latestSdkVersionId = latestSdkVersionId;
        this.latestSdkMessage = latestSdkMessage;
    }

    public int getLatestSdkVersionId() {
        return latestSdkVersionId;
    }

    public String getLatestSdkMessage() {
        return latestSdkMessage;
    }
}
