// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. The integration partner that a session names.
package com.iab.omid.library.smartadserver1;

public final class Partner {
    public final String name;
    public final String version;

    public Partner(String name, String version) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Name is null or empty");
        }
        this.name = name;
        this.version = version;
    }
}
