// Stand-in for the display-ad SDK's remote configuration listener (no registry serves the SDK),
// written from its caller, SASRemoteConfigManagerImpl.
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

public interface SCSRemoteConfigManagerCallback {
    void onConfigurationFetched(SCSRemoteConfig remoteConfiguration);
}
