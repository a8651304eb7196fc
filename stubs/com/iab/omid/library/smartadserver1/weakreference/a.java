// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. A weakly held measured view.
package com.iab.omid.library.smartadserver1.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public final class a extends WeakReference<View> {
    public a(View view) {
        super(view);
    }
}
