// Stand-in for the display-ad SDK's Google Play services proxy (no registry serves the SDK), written
// from its callers: it answers SCSIdentity's limited-ad-tracking question from Play services'
// advertising id client (play-services-ads-identifier). That client refuses the main thread.
package com.callara.displaysdk.coresdkdisplay.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class SCSGoogleServicesApiProxy implements SCSClientServicesApiProxy {

    public SCSGoogleServicesApiProxy(Context context) {
    }

    @Override
    public boolean isLimitAdTrackingEnabled(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
