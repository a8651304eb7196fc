/*
 * Reads two values that AdManager declares but does not expose, by looking up its declared methods
 * through reflection and invoking them. It also forwards a call that asks whether slot ads are
 * still downloading. The two get*Method helpers return the raw Method objects, and the two
 * accessors make those methods accessible before invoking them on the given manager.
 */
package fi.selbenix.maggio.reader;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;

import java.lang.reflect.Method;

public class AdsPrivateApi {
    public static AppdataNetworking getAppdataNetworking(AdManager adManager) {
        try {
            Method getAppdataNetworkingMethod = getGetAppdataNetworkingMethod();
            // Declared methods of any access level can be invoked once marked accessible.
            getAppdataNetworkingMethod.setAccessible(true);
            return (AppdataNetworking) getAppdataNetworkingMethod.invoke(adManager);
        } catch (Exception e) {
            // A missing method or failed call is not logged here; it is rethrown unchecked, so
            // callers fail fast.
            throw new IllegalStateException(e);
        }
    }

    public static Method getGetAppdataNetworkingMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getAppdataNetworking");
    }

    public static Method getGetNativeRequestQueueMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getNativeRequestQueue");
    }

    public static IUrlDownloadQueue getNativeRequestQueue(AdManager adManager) {
        try {
            Method getNativeRequestQueueMethod = getGetNativeRequestQueueMethod();
            getNativeRequestQueueMethod.setAccessible(true);
            // The cast trusts that the declared method returns an IUrlDownloadQueue; any other
            // type ends in the IllegalStateException below.
            return (IUrlDownloadQueue) getNativeRequestQueueMethod.invoke(adManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the slot ads that the manager started loading have not all ended. */
    public static boolean isDownloadingSlotAds(AdManager adManager) {
        return adManager.isDownloadingSlotAds();
    }
}
