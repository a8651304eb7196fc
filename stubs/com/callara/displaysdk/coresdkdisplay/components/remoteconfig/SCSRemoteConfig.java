// Stand-in for the display-ad SDK's remote configuration (no registry serves the SDK), written from
// its callers: SASConstants builds the default one, and the remote config manager hands it on.
package com.callara.displaysdk.coresdkdisplay.components.remoteconfig;

public final class SCSRemoteConfig {
    /** How long, in seconds, the configuration stays fresh. */
    public final int ttl;
    public final Object loggerConfig;
    public final SCSRemoteConfig$SmartConfig smartConfig;
    public final Object libraryConfig;
    public final int version;
    public final String configVersionId;

    public SCSRemoteConfig(int ttl, Object loggerConfig, SCSRemoteConfig$SmartConfig smartConfig, Object libraryConfig, int version, String configVersionId) {
        this.ttl = ttl;
        this.loggerConfig = loggerConfig;
        this.smartConfig = smartConfig;
        this.libraryConfig = libraryConfig;
        this.version = version;
        this.configVersionId = configVersionId;
    }
}
