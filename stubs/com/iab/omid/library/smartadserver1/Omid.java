// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. Measurement is not rebuilt: the stand-in keeps each ad session's state and
// checks the order of its calls, and reports nothing to any verification vendor.
package com.iab.omid.library.smartadserver1;

import android.content.Context;

public final class Omid {
    public static final Omid INSTANCE = new Omid();

    /** Whether the SDK is activated; sessions can only be made after activation. */
    public boolean a;

    public synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        a = true;
    }

    /** The OM service script that native sessions inject: the stand-in's measures nothing. */
    public String getScriptContent() {
        return "/* Open Measurement stand-in: no measurement */";
    }
}
