// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. Argument and state checks.
package com.iab.omid.library.smartadserver1.utils;

public final class g {
    private g() {
    }

    public static void a(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** A finished session takes no more events. */
    public static void b(com.iab.omid.library.smartadserver1.adsession.a adSession) {
        if (adSession.g_2) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
