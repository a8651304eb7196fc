/*
 * Coordinates which app's content the library shows. It builds the Intent that opens
 * AppSelectorActivity with the distribution endpoint and request headers, handles that activity's
 * result, and saves the chosen app id before restarting. Accepting a selection sets the legacy
 * "First launch" flag to true, and clearAndRestart removes it. clearAndRestart and switchToApp
 * both end in AppUtils.restartApp. getLocaleForSelectedApp maps the stored app id to a locale
 * through a bundled JSON resource.
 */
package fi.selbenix.maggio.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResult;

import fi.selbenix.appselector.AppSelectorActivity;
import fi.selbenix.appselector.AppSelectorPreferences;
import fi.selbenix.common.UserAgent;
import fi.selbenix.common.appconfig.UrlProvider;
import fi.selbenix.common.utils.AndroidVersionUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.HashMap;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class AppSelector {
    public static final int $stable = 0;
    public static final AppSelector INSTANCE = new AppSelector();

    private AppSelector() {
    }

    /**
     * User-Agent is added only when UserAgent returns non-null; the SDK version, platform name and
     * OS release headers are always present.
     */
    private final HashMap<String, String> buildAppdataHeaders(Context context) {
        HashMap<String, String> map = new HashMap<>();
        String userAgent = UserAgent.INSTANCE.getUserAgent(context);
        if (userAgent != null) {
            map.put("User-Agent", userAgent);
        }

        map.put("Richie-SDK-Version", "202608005");
        map.put("Richie-SDK-Platform", "android");
        map.put("Richie-SDK-Platform-Version", Build.VERSION.RELEASE);
        return map;
    }

    /**
     * Forgets the selected app and removes the "First launch" key before restarting, so the next
     * start runs with no app selected.
     */
    public final void clearAndRestart(Activity activity) {
        AppSelectorPreferences.INSTANCE.clearSelectedAppId(activity);
        SharedPreferences.Editor editorEdit = AndroidVersionUtils.legacyPreferences(activity).edit();
        editorEdit.remove("First launch");
        editorEdit.apply();
        AppUtils.INSTANCE.restartApp(activity);
    }

    public final Intent createIntent(Activity activity) {
        return new Intent(activity, AppSelectorActivity.class)
                .putExtra("fi.selbenix.appselector.SERVICE_ENDPOINT", UrlProvider.INSTANCE.distributionServiceEndpoint(activity))
                .putExtra("fi.selbenix.appselector.HEADERS", buildAppdataHeaders(activity));
    }

    /**
     * Same Intent as createIntent, plus an app id that the selector receives prefilled.
     */
    public final Intent createValidationIntent(Activity activity, String prefilledAppId) {
        return createIntent(activity).putExtra("fi.selbenix.appselector.PREFILLED_APP_ID", prefilledAppId);
    }

    /**
     * Looks up the selected id as a key in the raw "app_locale_map" JSON resource. It returns null
     * when no app is selected, when the resource does not exist (identifier 0), or when the key is
     * missing or maps to an empty string, because optString yields "" for a missing key. Example:
     * with {"news": "fi"} and selected id "news", the result is "fi".
     */
    public final String getLocaleForSelectedApp(Context context) {
        try {
            String selectedAppId = getSelectedAppId(context);
            if (selectedAppId == null) {
                return null;
            }
            int identifier = context.getResources().getIdentifier("app_locale_map", "raw", context.getPackageName());
            if (identifier == 0) {
                return null;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().openRawResource(identifier), Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String json;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
                // chars is appended in order.
                for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                json = stringWriter.toString();
            } catch (Throwable th) {
                // On failure the reader is closed with the original error kept as the primary one,
                // then that error is rethrown; on success the reader is closed right after the
                // loop.
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            String locale = new JSONObject(json).optString(selectedAppId);
            if (locale.length() <= 0) {
                return null;
            }
            return locale;
        } catch (Throwable th) {
            // Any failure, including IO or JSON errors, propagates as the original throwable
            // instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    public final String getSelectedAppId(Context context) {
        return AppSelectorPreferences.INSTANCE.getSelectedAppId(context);
    }

    /**
     * Any result other than RESULT_OK finishes the calling activity without touching preferences.
     */
    public final void onActivityResult(Activity activity, ActivityResult result, String currentAppId) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            activity.finish();
            return;
        }

        String selectedAppId = null;
        Intent data = result.getData();
        if (data != null) {
            selectedAppId = data.getStringExtra("fi.selbenix.appselector.SELECTED_APP_ID");
        }

        // Check if a different app was selected
        if (currentAppId != null && selectedAppId != null && !currentAppId.equals(selectedAppId)) {
            switchToApp(activity, selectedAppId);
            return;
        }

        // Reached when the id is unchanged or either id is null, for example a first selection
        // with no current app. No content is cleared here; the code only marks first launch and
        // restarts.
        SharedPreferences.Editor editorEdit = AndroidVersionUtils.legacyPreferences(activity).edit();
        editorEdit.putBoolean("First launch", true);
        editorEdit.apply();
        AppUtils.INSTANCE.restartApp(activity);
    }

    public final String parseAppViewerUrl(Uri uri) {
        return AppSelectorActivity.Companion.parseAppViewerUrl(uri);
    }

    /**
     * Existing contents are cleared before the new id is stored, and both steps happen before the
     * first-launch flag and the restart.
     */
    public final void switchToApp(Activity activity, String appId) {
        AppUtils.INSTANCE.clearAppContents(activity);
        AppSelectorPreferences.INSTANCE.setSelectedAppId(activity, appId);

        SharedPreferences.Editor editorEdit = AndroidVersionUtils.legacyPreferences(activity).edit();
        editorEdit.putBoolean("First launch", true);
        editorEdit.apply();
        AppUtils.INSTANCE.restartApp(activity);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(th)" to satisfy
        // flow analysis.
        throw (T) thrown;
    }
}
