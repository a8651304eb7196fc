/*
 * Reaches the non-public getAppdataNetworking method of AdManager through reflection, offered by
 * one shared instance.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.common.Log;
import fi.selbenix.ads.AdManager;
import fi.selbenix.common.interfaces.AppdataNetworking;

import java.lang.reflect.Method;

// a collection of access to private api

public final class AdsPrivateApi {

    public static final AdsPrivateApi INSTANCE = new AdsPrivateApi();

    private AdsPrivateApi() {
    }

    @SuppressWarnings({"JavaReflectionMemberAccess", "BlockedPrivateApi"})
    public final Method getAppdataNetworkingMethod() throws NoSuchMethodException {
        return AdManager.class.getDeclaredMethod("getAppdataNetworking");
    }

    /**
     * Logs and returns null when the method is missing, inaccessible or throws, so callers must
     * check the result.
     */
    public final AppdataNetworking appdataNetworking(AdManager manager) {
        try {
            Method method = getAppdataNetworkingMethod();
            method.setAccessible(true);
            return (AppdataNetworking) method.invoke(manager);
        } catch (Exception e) {
            Log.warn(e);
            return null;
        }
    }

}
