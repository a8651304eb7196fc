/*
 * Reads string resources in a chosen locale by wrapping the Context in one whose configuration
 * carries that locale.
 */
package fi.selbenix.maggio.library.util;

import android.content.Context;
import android.content.res.Configuration;

import fi.selbenix.common.Log;

import java.util.Arrays;
import java.util.Locale;

public final class StringProvider {
    private final Context context;
    private final Locale locale;

    public StringProvider(Context context, Locale locale) {
        Context contextConfigured;
        if (locale != null) {
            Configuration config = new Configuration();
            // A fresh Configuration with only the locale set is applied over the context's own
            // configuration, so all other settings stay as they were.
            config.setLocale(locale);
            contextConfigured = context.createConfigurationContext(config);
        } else {
            Log.debug("Operating system too old or no locale given, using Context that was used for configuration.");
            contextConfigured = context;
            // With no locale, strings come from the given context unchanged, and getLocale reports
            // Locale.ROOT.
            locale = Locale.ROOT;
        }
        this.context = contextConfigured;
        this.locale = locale;
    }

    public final Locale getLocale() {
        return this.locale;
    }

    public final String getString(int resId, Object... formatArgs) {
        // This overload always runs the string through formatting, even with no arguments, unlike
        // the single-argument overload below.
        return this.context.getString(resId, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    public final String getString(int resId) {
        return this.context.getString(resId);
    }
}
