/*
 * Reaches two non-public methods of AdManager by reflection, making each accessible and invoking
 * it on the given instance to get the networking object and the application identifier. Any
 * reflective failure, such as a missing method or a wrong return type, is logged as a warning and
 * becomes a null result, so callers must handle null.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Log;
import fi.selbenix.ads.AdManager;
import fi.selbenix.common.interfaces.AppdataNetworking;

import java.lang.reflect.Method;

/**
 * Private Api to access Ad related interfaces that Books SDK uses.
 */
/* package */ class AdsPrivateApi {

    public static AppdataNetworking getAppdataNetworking(AdManager adManager) {
        try {
            Method getAppdataNetworkingMethod = getGetAppdataNetworkingMethod();
            getAppdataNetworkingMethod.setAccessible(true);
            return (AppdataNetworking) getAppdataNetworkingMethod.invoke(adManager);
        } catch (Exception e) {
            Log.warn(e);
        }
        return null;
    }

    public static String getApplicationIdentifier(AdManager adManager) {
        try {
            Method method = getGetApplicationIdentifierMethod();
            method.setAccessible(true);
            return (String) method.invoke(adManager);
        } catch (Exception e) {
            Log.warn(e);
        }
        return null;
    }

    public AdsPrivateApi() {
    }

    public static Method getGetAppdataNetworkingMethod() throws Exception {
        Class<AdManager> adManagerClass = AdManager.class;
        // getDeclaredMethod finds the method on AdManager itself whatever its access level, but
        // not one that is only inherited.
        return adManagerClass.getDeclaredMethod("getAppdataNetworking");
    }

    public static Method getGetApplicationIdentifierMethod() throws Exception {
        Class<AdManager> adManagerClass = AdManager.class;
        return adManagerClass.getDeclaredMethod("getApplicationIdentifier");
    }
}
