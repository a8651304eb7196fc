// Stand-in for the display-ad SDK's platform services proxy type (no registry serves the SDK), written
// from its callers: the app sets one as SCSUtil.platformServicesApiProxy, and SCSIdentity asks it, by
// name, whether the user limits ad tracking.
package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;

public interface SCSClientServicesApiProxy {
    boolean isLimitAdTrackingEnabled(Context context);
}
