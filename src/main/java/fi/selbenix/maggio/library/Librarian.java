/*
 * Routes error reports and breadcrumbs to Sentry. setUpCrashReportSystem initialises the SDK, tags
 * the scope with package and storage details, and registers LibrarianErrorReporter, so reports
 * from library modules that use RichieErrorReporting arrive in reportError. reportError logs
 * locally, then asks the remote reporting config whether a "sentry" event should go out. Only then
 * does it capture the event with a message-based fingerprint. Exceptions thrown by the Sentry
 * calls in the reporting paths are swallowed.
 */
package fi.selbenix.maggio.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.appconfig.RemoteReporting;
import fi.selbenix.common.appconfig.RemoteReportingKt;
import fi.selbenix.common.utils.ErrorReporting;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.maggio.library.standalone.R;

import io.sentry.Breadcrumb;
import io.sentry.Hint;
import io.sentry.IScope;
import io.sentry.IScopes;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class Librarian {
    /**
     * Starts empty and is replaced wholesale by setRemoteReportingConfig; the filter reads
     * whichever collection is current when a report is made.
     */
    private static Collection<RemoteReporting> sRemoteReportingConfig = new ArrayList<>();

    public static void reportError(String message, Throwable error) {
        reportError(message, error, null, null);
    }

    private Librarian() { }

    /**
     * Any exception from Sentry is ignored, so adding a breadcrumb cannot break the caller.
     */
    public static void addBreadcrumb(String message) {
        try {
            IScopes sentryHub = Sentry.getCurrentScopes();
            Breadcrumb breadcrumb = new Breadcrumb();
            breadcrumb.setMessage(message);
            sentryHub.addBreadcrumb(breadcrumb);
        } catch (Exception ignored) {
            // NOP
        }
    }

    public static String getAuthorizationIdentifier(Context context) {
        return context.getResources().getString(R.string.m_authorization_identifier);
    }

    /**
     * Returns versionCode as text, falling back to "1" when the package info lookup fails; the
     * failure is also reported.
     */
    public static String getBuildVersion(Context context) {
        String buildVersion = "1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buildVersion = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException error) {
            Librarian.reportError("could not get package info", error);
        }
        return buildVersion;
    }

    /**
     * Same lookup as getBuildVersion but for versionName, defaulting to "1.0" on failure.
     */
    public static String getClientVersion(Context context) {
        String clientVersion = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException error) {
            Librarian.reportError("could not get package info", error);
        }
        return clientVersion;
    }

    private static void reportToSentry(
            String message,
            String extraKey,
            Object extra,
            Throwable error,
            IScope scope
    ) {
        // The fingerprint is the message plus a fixed string, so Sentry groups events with the
        // same message text together rather than by stack trace.
        List<String> fingerprint = new ArrayList<>(Arrays.asList(
                message,
                "202608.5"
        ));
        // Extra data is attached as a named context only when both the key and the value are
        // present.
        if (extraKey != null && extra != null) {
            scope.setContexts(extraKey, extra);
        }
        // With a throwable the event is an exception capture; otherwise the message is sent at
        // INFO level. In both cases the fingerprint is set in the per-event scope callback.
        if (error != null) {
            Sentry.getCurrentScopes().captureException(error, new Hint(), s -> s.setFingerprint(fingerprint));
        } else {
            Sentry.getCurrentScopes().captureMessage(message, SentryLevel.INFO, s -> s.setFingerprint(fingerprint));
        }
    }

    public static void reportError(
            String message,
            Throwable error,
            String key,
            Object value
    ) {
        // Logged locally first, even when the remote filter later drops the event.
        Log.error(message, error);

        // The filter receives the current config, the "sentry" target, the message and the extra
        // value; a false result ends the report here.
        if (!RemoteReportingKt.shouldAcceptRemoteReportingEvent(
                sRemoteReportingConfig, "sentry", message, value
        )) {
            Log.debug("Not sending message: " + message);
            return;
        }

        try {
            // Reporting runs inside configureScope so the extra context is set on the scope that
            // the callback receives.
            ScopeCallback callback = scope -> reportToSentry(message, key, value, error, scope);
            Sentry.getCurrentScopes().configureScope(callback);
        } catch (Exception ignored) {
            // NOP
        }
    }

    public static void setRemoteReportingConfig(Collection<RemoteReporting> config) {
        sRemoteReportingConfig = config;
    }

    /**
     * Should run before reports are expected to reach Sentry. It sets the DSN from
     * LibraryDeployment, enables session tracking, and names the release "standalone-android-"
     * plus versionName, e.g. "standalone-android-1.0" when the version lookup fails.
     */
    public static void setUpCrashReportSystem(Application app, StorageOption storageOption) {
        String clientVersion = "standalone-android-" + getClientVersion(app);

        SentryAndroid.init(app, new AndroidLogger(), options -> {
            options.setDsn(LibraryDeployment.getSentryId(app));
            options.setEnableAutoSessionTracking(true);
            options.setRelease(clientVersion);
        });

        Sentry.setTag("packageName", app.getPackageName());
        Sentry.setTag("storageLocation", storageOption.toString());

        // Collects storage diagnostics as text: the available options joined with ", " and, when
        // present, the SD card files path.
        Map<String, String> storageInfo = new HashMap<>();

        StorageOption[] availableOptions = StorageOption.availableStorageOptions(app);
        List<String> availableOptionsStringified = new ArrayList<>();
        for (StorageOption op: availableOptions) {
            availableOptionsStringified.add(op.toString());
        }
        storageInfo.put("Available storage options", String.join(", ", availableOptionsStringified));

        File sdCardFilesDir = StorageOption.sdCardFilesDir(app);
        if (null != sdCardFilesDir) {
            storageInfo.put("SD card files dir", sdCardFilesDir.getAbsolutePath());
        }

        // Add storage info to Sentry Scope
        ScopeCallback callback = scope -> scope.setContexts("Storage info",
                storageInfo
        );
        // Attached once as a "Storage info" context, so events sent afterwards carry it.
        Sentry.getCurrentScopes().configureScope(callback);

        // Configure crash report system for library modules
        RichieErrorReporting.INSTANCE.configure(new LibrarianErrorReporter());
    }

    /**
     * Adapts the ErrorReporting interface to the static Librarian methods. Its private constructor
     * means only code inside Librarian can create it.
     */
    public static class LibrarianErrorReporter implements ErrorReporting {
        private LibrarianErrorReporter() { }

        @Override
        public void sendErrorReport(Throwable error, String key, Object value) {
            // The throwable's message becomes the report message and so the first fingerprint
            // element; getMessage may return null.
            Librarian.reportError(error.getMessage(), error, key, value);
        }

        @Override
        public void sendErrorReport(Throwable error) {
            Librarian.reportError(error.getMessage(), error, null, null);
        }

        @Override
        public void sendErrorReport(String message, String key, Object value) {
            Librarian.reportError(message, null, key, value);
        }

        @Override
        public void sendErrorReport(String message) {
            Librarian.reportError(message, null, null, null);
        }

        @Override
        public void addBreadcrumb(String message) {
            Librarian.addBreadcrumb(message);
        }
    }
}
