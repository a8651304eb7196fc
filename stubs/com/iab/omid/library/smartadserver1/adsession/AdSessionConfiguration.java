// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. What a session measures and who owns its impression and media events.
package com.iab.omid.library.smartadserver1.adsession;

public final class AdSessionConfiguration {
    public final CreativeType creativeType;
    public final ImpressionType impressionType;
    public final Owner mediaEventsOwner;

    public AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner mediaEventsOwner) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.mediaEventsOwner = mediaEventsOwner;
    }
}
