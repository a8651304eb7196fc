// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls.
package com.iab.omid.library.smartadserver1.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
