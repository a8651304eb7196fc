// Stand-in for the Open Measurement (OM) SDK that the display-ad SDK bundles (no registry serves it),
// written from the ad SDK's calls. A session's state: its ad events c_2, media events d, view state e (1 = view
// registered) since time f_2 (System.nanoTime), and whether the impression occurred.
package com.iab.omid.library.smartadserver1.publisher;

import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;

public final class AdSessionStatePublisher {
    public AdEvents c_2;
    public MediaEvents d;
    public int e;
    public long f_2;
    public boolean impressionOccurred;
    public boolean loaded;
}
