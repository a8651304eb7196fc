/*
 * Calls two non-public AdManager methods through reflection. Each method is looked up by name and
 * parameter types and made accessible before it is invoked. Failures are logged and swallowed
 * rather than thrown.
 */
package fi.selbenix.maggio.library.util;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;

import java.io.File;
import java.lang.reflect.Method;

// Reflective access to non-public AdManager methods
public class AdsPrivateApi {
    public static Method getGetMraidFileMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getMraidFile");
    }

    public static Method getGetUserTokenMethod() throws Exception {
        return AdManager.class.getDeclaredMethod("getUserToken", IAnalyticsUserTokenDownloader.TokenListener.class);
    }

    /**
     * Returns null when adManager is null, or when the lookup, the access change or the call
     * itself fails.
     */
    public static File getMraidFile(AdManager adManager) {
        if (adManager == null) {
            return null;
        }
        try {
            Method method = getGetMraidFileMethod();
            method.setAccessible(true);
            return (File) method.invoke(adManager);
        } catch (Exception exception) {
            fi.selbenix.common.Log.error(exception);
            return null;
        }
    }

    /**
     * There is no null check here, unlike getMraidFile; a null adManager makes invoke throw, and
     * that exception is caught and logged. The token comes back through tokenListener, not as a
     * return value.
     */
    public static void getUserToken(AdManager adManager, IAnalyticsUserTokenDownloader.TokenListener tokenListener) {
        try {
            Method method = getGetUserTokenMethod();
            method.setAccessible(true);
            method.invoke(adManager, tokenListener);
        } catch (Exception exception) {
            fi.selbenix.common.Log.error(exception);
        }
    }
}
