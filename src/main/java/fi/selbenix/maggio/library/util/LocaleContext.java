/*
 * Wraps a Context so that its resources and strings resolve for one chosen Locale. The constructor
 * decides once which Context and Locale to keep, and every getter reads from that stored Context.
 */
package fi.selbenix.maggio.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import fi.selbenix.common.Log;

import java.util.Locale;

/**
 * Class for retrieving localized/translated strings for the given Locale.
 */
@SuppressLint("AppBundleLocaleChanges")
public final class LocaleContext {
    private final Context context;
    private final Locale locale;

    public LocaleContext(Context context, Locale locale) {
        if (locale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            // A configuration holding only the given locale produces a derived Context whose
            // resources and getString calls use that locale.
            this.context = context.createConfigurationContext(configuration);
            this.locale = locale;
        } else {
            // With no locale, the caller's Context is used unchanged and Locale.ROOT is reported.
            Log.debug("Operating system too old or no locale given, using Context that was used for configuration.");
            this.context = context;
            this.locale = Locale.ROOT;
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
