/*
 * Private cast-button constants: an API level, a permission name, a shared-preferences name and
 * one preference key.
 */
package fi.selbenix.booklibraryui.sharedaudio;

public final class CastButtonKt {
    private static final int API_LEVEL_LOCAL_NETWORK_PERMISSION = 37;
    private static final String KEY_LOCAL_NETWORK_PERMISSION_DENIED = "local_network_permission_denied";
    private static final String LOCAL_NETWORK_PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK";
    private static final String PREFERENCES_NAME = "richie_cast_button";
}
