/*
 * Exposes a BlueConic profile to a JavaScript engine under the name blueConic, typed as
 * BlueConicAccess. It does so only when the BlueConic analytics dependency is present and profile
 * creation yields a non-null value; otherwise the engine is left untouched.
 */
package fi.selbenix.maggio.library.news;

import android.app.Activity;

import fi.selbenix.blueconicanalytics.BlueConicAccess;
import fi.selbenix.blueconicanalytics.BlueConicProfile;
import fi.selbenix.common.javascript.JavaScriptEngine;
import fi.selbenix.maggio.library.Dependencies;

public final class ExternalSdkJavaScriptExtrasKt {
    public static final void installBlueConicExtras(JavaScriptEngine javaScriptEngine, Activity activity) {
        BlueConicAccess blueConicAccess;
        if (Dependencies.INSTANCE.getHasBlueConicAnalytics()) {
            blueConicAccess = BlueConicProfile.Companion.create(activity);
        } else {
            blueConicAccess = null;
        }
        if (blueConicAccess == null) {
            return;
        }
        javaScriptEngine.set("blueConic", BlueConicAccess.class, blueConicAccess);
    }
}
