// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. A session's impression and loaded events, which a started session records.
package com.iab.omid.library.smartadserver1.adsession;

import com.iab.omid.library.smartadserver1.utils.g;

public final class AdEvents {
    private final a adSession;

    public AdEvents(a adSession) {
        this.adSession = adSession;
    }

    public void impressionOccurred() {
        g.b(adSession);
        if (!adSession.f) {
            throw new IllegalStateException("AdSession is not started");
        }
        adSession.e.impressionOccurred = true;
    }

    public void loaded() {
        g.b(adSession);
        if (!adSession.f) {
            throw new IllegalStateException("AdSession is not started");
        }
        adSession.e.loaded = true;
    }
}
