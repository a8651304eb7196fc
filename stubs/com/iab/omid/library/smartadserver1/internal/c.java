// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. The SDK's list of started sessions (its internal names kept: the ad SDK reads c.c.a).
package com.iab.omid.library.smartadserver1.internal;

import java.util.ArrayList;

public final class c {
    public static final c c = new c();
    public final ArrayList<com.iab.omid.library.smartadserver1.adsession.a> a = new ArrayList<>();
}
