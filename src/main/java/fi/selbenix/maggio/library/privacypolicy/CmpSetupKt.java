/*
 * Builds the ExternalCmp selected by id ("sourcepoint" or "ketch") after asking Dependencies
 * whether the matching library is present. An unknown id, an absent library or an exception from
 * the check or the constructor is logged through a lazy message supplier, and the method returns
 * null, so callers must handle a null result. The static bridges return the fixed unavailable
 * messages.
 */
package fi.selbenix.maggio.library.privacypolicy;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.Log;
import fi.selbenix.common.playservices.AppSetInfo;
import fi.selbenix.common.privacypolicy.ExternalCmp;
import fi.selbenix.ketch.KetchCmp;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.sourcepoint.SourcepointCmp;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

public final class CmpSetupKt {

    public static String $r8$lambda$4i9Aj_zbct3sINbgfEcdvfv5DeE() {
        return sourcepointUnavailableMessage();
    }

    public static String $r8$lambda$RF0xpWcI8T5LEd2T0NaiCBQjTOc() {
        return ketchUnavailableMessage();
    }

    /**
     * All six arguments must be non-null for every id, even though activityRef is passed only to
     * KetchCmp.
     */
    public static final ExternalCmp externalCmp(final String id, final String propertyName, final Context context, final SharedPreferences prefs, final AppSetInfo appSetInfo, final Function0 activityRef) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(propertyName, "propertyName");
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(prefs, "prefs");
        Objects.requireNonNull(appSetInfo, "appSetInfo");
        Objects.requireNonNull(activityRef, "activityRef");
        // Matching is exact and case-sensitive, so "Sourcepoint" falls through to the unknown
        // branch.
        switch (id) {
            case "sourcepoint": {
                try {
                    if (Dependencies.INSTANCE.getHasSourcepoint()) {
                        return new SourcepointCmp(propertyName, context, prefs, appSetInfo);
                    }
                    Log.error(CmpSetupKt::sourcepointUnavailableMessage);
                } catch (Exception e) {
                    Log.error(() -> sourcepointCreateFailed(e));
                }
                return null;
            }
            case "ketch":
                try {
                    if (Dependencies.INSTANCE.getHasKetch()) {
                        return new KetchCmp(propertyName, context, prefs, appSetInfo, activityRef);
                    }
                    Log.error(CmpSetupKt::ketchUnavailableMessage);
                } catch (Exception e) {
                    Log.error(() -> "Could not create KetchCmp: " + e.getLocalizedMessage());
                }
                return null;
            default:
                // The message is built only if the logger asks for it.
                Log.error(() -> "Unknown external cmp: " + id);
                return null;
        }
    }

    private static String sourcepointUnavailableMessage() {
        return "Sourcepoint is not available";
    }

    static String sourcepointCreateFailed(Exception e) {
        return "Could not create SourcepointCmp: " + e.getLocalizedMessage();
    }

    private static String ketchUnavailableMessage() {
        return "Ketch is not available";
    }
}
