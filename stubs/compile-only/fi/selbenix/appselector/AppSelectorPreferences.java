/*
 * Compile-only stand-in for the optional app selector module (see AppSelectorActivity): kept off
 * the run-time class path.
 */
package fi.selbenix.appselector;

import android.content.Context;

public final class AppSelectorPreferences {
    public static final AppSelectorPreferences INSTANCE = new AppSelectorPreferences();

    private AppSelectorPreferences() {
    }

    public native String getSelectedAppId(Context context);

    public native void setSelectedAppId(Context context, String appId);

    public native void clearSelectedAppId(Context context);
}
