// Plain stand-in for the display-ad SDK's remote configuration manager (no registry serves the SDK;
// the configuration service is not rebuilt): it fetches nothing, and hands the caller the default
// configuration, its ad server base URL replaced by the one the app configured (SASConfiguration),
// so that no call goes to a host named in the code.
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

import android.content.Context;

import com.callara.displaysdk.util.SASConfiguration;

public final class SCSRemoteConfigManager {
    private final SCSRemoteConfigManagerCallback callback;
    private final SCSRemoteConfig defaultConfig;

    public SCSRemoteConfigManager(Context context, SCSRemoteConfigManagerCallback callback, SCSRemoteConfig defaultConfig) {
        this.callback = callback;
        this.defaultConfig = defaultConfig;
    }

    public void fetchRemoteConfiguration(int siteId) {
        SCSRemoteConfig$SmartConfig smart = defaultConfig.smartConfig;
        SCSRemoteConfig$SmartConfig appSmart = new SCSRemoteConfig$SmartConfig(smart.networkId, SASConfiguration.baseUrl,
                smart.adCallParameters, smart.latestSdkVersionId, smart.latestSdkMessage);
        callback.onConfigurationFetched(new SCSRemoteConfig(defaultConfig.ttl, defaultConfig.loggerConfig, appSmart,
                defaultConfig.libraryConfig, defaultConfig.version, defaultConfig.configVersionId));
    }
}
