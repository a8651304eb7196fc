/*
 * Performs the application's one-time startup wiring in the constructor. It creates the user
 * profile, applies debug mode, registers the push config and notifications manager with Provider,
 * sets up crash and assertion reporting, loads native rendering libraries, sets the log level, and
 * applies an optional locale override. The order follows the dependencies: the profile must exist
 * before the objects and crash setup that take it, and getPreferredLocale changes the JVM default
 * locale before LocaleContextHolder is configured.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.text.TextUtils

import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle

import java.util.Locale

class AppSetup(private val application: Application) {
    val userProfile: UserProfile
    val notificationsManager: NotificationsManager

    init {
        // Construction throws IllegalStateException when UserProfile.newInstance returns null, so
        // no later step runs without a profile.
        userProfile = checkNotNull(UserProfile.newInstance(application)) { "could not create user profile" }

        RxJavaUtils.setUndeliverableExceptionHandler()

        DebugMode.setDebugModeIfNeeded(application, AndroidVersionUtils.legacyPreferences(application))

        Provider.pushNotificationConfigProvider.set(PushNotificationConfigProvider(userProfile))
        val notificationsManager = NotificationsManager(application, userProfile)
        Provider.notificationsManager.set(notificationsManager)
        this.notificationsManager = notificationsManager

        // The block is invoked at once inside setUpCrashReporting, so the storage location is read
        // only once, during setup.
        setUpCrashReporting { userProfile.storageLocation }

        IssueRenderingLifecycle.loadNativeLibraries()

        // The log level comes from an integer resource, so it can differ per build or resource
        // configuration.
        Log.level = application.resources.getInteger(R.integer.m_richie_log_level)
        LibraryDeployment.setAssertDebugMode()

        LocaleContextHolder.configure(application, getPreferredLocale())
    }

    /**
     * Returns a Locale only when the configured language is non-empty and appears exactly in the
     * accepted array, and in that case also makes it the JVM default. Example: a preferred "fi"
     * with accepted ["fi", "sv"] yields Locale("fi"), while "de" yields null and leaves the
     * default untouched.
     */
    private fun getPreferredLocale(): Locale? {
        val language = application.getString(R.string.m_config_preferred_locale)
        if (TextUtils.isEmpty(language)) {
            Log.debug("No preferred locale found, skipping override.")
            return null
        }

        val acceptedLanguages = application.resources.getStringArray(R.array.m_config_accepted_locales)
        if (!acceptedLanguages.contains(language)) {
            Log.warn("Locale '$language' not found in accepted locales, skipping override.")
            return null
        }

        Log.debug("Setting locale: $language")

        val locale = Locale(language)
        Locale.setDefault(locale)

        return locale
    }

    private fun setUpCrashReporting(
        storageLocationBlock: () -> StorageOption,
    ) {
        Librarian.setUpCrashReportSystem(application, storageLocationBlock())
        // Each assertion failure is reported under the message "Assertion failure" with no
        // exception attached.
        Assertions.setAssertionCallback { Librarian.reportError("Assertion failure", null) }

        // The config is applied now and again on every app-config change. A missing config or a
        // missing remoteReporting field becomes an empty list.
        setRemoteReportingConfig()

        userProfile.addAppConfigListener {
            setRemoteReportingConfig()
        }
    }

    private fun setRemoteReportingConfig() {
        val remoteReporting = userProfile.appConfig?.remoteReporting
            ?: emptyList()

        Librarian.setRemoteReportingConfig(remoteReporting)
    }
}
