/*
 * Toggles certificate pinning in UrlDownloadQueueSettings through reflection. It reads the
 * INSTANCE field, checks that it is an enum constant, then finds the declared
 * setCertificatePinningDisabled(boolean) method, makes it accessible and invokes it. Failures
 * during lookup are logged as warnings and turn the call into a silent no-op. Exceptions from
 * invoke itself propagate to the caller.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.UrlDownloadQueueSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UrlDownloadQueueSettingsPrivateApi {
    public static final UrlDownloadQueueSettingsPrivateApi INSTANCE = new UrlDownloadQueueSettingsPrivateApi();

    private UrlDownloadQueueSettingsPrivateApi() {}

    public final Method getSetCertificatePinningDisabledMethod(Object urlDownloadQueueSettingsInstance) {
        Method method = null;
        try {
            // Boolean.TYPE matches a primitive boolean parameter; getDeclaredMethod sees only
            // methods declared on the runtime class itself, not inherited ones.
            method = urlDownloadQueueSettingsInstance.getClass().getDeclaredMethod("setCertificatePinningDisabled", Boolean.TYPE);
            method.setAccessible(true);
        } catch (Exception e) {
            Log.warn(e);
            return null;
        }
        return method;
    }

    public final Object getUrlDownloadQueueSettingsInstance() {
        Object result = null;
        try {
            UrlDownloadQueueSettings urlDownloadQueueSettings = UrlDownloadQueueSettings.INSTANCE;
            Field field = UrlDownloadQueueSettings.class.getField("INSTANCE");
            // Any other kind of field throws, the catch below logs it, and the result stays null.
            if (field.isEnumConstant()) {
                field.setAccessible(true);
                result = field.get(UrlDownloadQueueSettings.class);
            } else {
                throw new IllegalStateException("INSTANCE is not enum constant");
            }
        } catch (Exception e) {
            Log.warn(e);
        }
        return result;
    }

    public final void setCertificatePinningDisabled(boolean disabled) throws IllegalAccessException, InvocationTargetException {
        Object urlDownloadQueueSettingsInstance = getUrlDownloadQueueSettingsInstance();
        if (urlDownloadQueueSettingsInstance == null) {
            return;
        }
        Method method = getSetCertificatePinningDisabledMethod(urlDownloadQueueSettingsInstance);
        if (method == null) {
            return;
        }
        method.invoke(urlDownloadQueueSettingsInstance, disabled);
    }
}
