// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. One ad session (the SDK's internal name is kept: the ad SDK reaches into its
// fields): its configuration b_2, its measured view d, its state publisher e, started f, finished g_2.
package com.iab.omid.library.smartadserver1.adsession;

import android.view.View;

import com.iab.omid.library.smartadserver1.internal.c;
import com.iab.omid.library.smartadserver1.publisher.AdSessionStatePublisher;

import java.util.ArrayList;
import java.util.List;

public final class a {
    public final AdSessionConfiguration b_2;
    public final AdSessionContext c_1;
    public com.iab.omid.library.smartadserver1.weakreference.a d = new com.iab.omid.library.smartadserver1.weakreference.a(null);
    public final AdSessionStatePublisher e = new AdSessionStatePublisher();
    public boolean f;
    public boolean g_2;
    public final List<View> friendlyObstructions = new ArrayList<>();

    public a(AdSessionConfiguration configuration, AdSessionContext context) {
        this.b_2 = configuration;
        this.c_1 = context;
    }

    /** Starts measuring; the session joins the SDK's list of sessions. */
    public void start() {
        if (f) {
            return;
        }
        f = true;
        c.c.a.add(this);
    }

    /** Ends the session: it leaves the list of sessions and lets go of its view. */
    public void finish() {
        if (g_2) {
            return;
        }
        g_2 = true;
        c.c.a.remove(this);
        d.clear();
        friendlyObstructions.clear();
    }

    /** A view over the ad that measurement is not to count as hiding it. */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose) {
        if (g_2) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        if (!friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }
}
