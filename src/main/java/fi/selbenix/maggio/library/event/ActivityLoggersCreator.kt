package fi.selbenix.maggio.library.event

import android.app.Activity
import fi.selbenix.blueconicanalytics.BlueConicAnalyticsEventLogger
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.interfaces.AnalyticsContextUpdater
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.maggio.library.Dependencies

/**
 * Creates the external analytics loggers that live with one activity (the app-wide ones come from
 * LibraryEventLoggersCreator.createLoggers): those named under "external" in the analytics
 * configuration whose module is present. Consent is read when the loggers are created.
 */
class ActivityLoggersCreator(
    private val analyticsConfig: HttpAnalyticsConfiguration?,
    private val privacyPolicyConsent: () -> PrivacyPolicyConsentInterface?,
) {
    fun createExternalLoggers(
        activity: Activity,
        analyticsContextUpdater: AnalyticsContextUpdater,
    ): List<LibraryEventLogger> {
        val config = analyticsConfig ?: return emptyList()
        val external = config.external ?: return emptyList()
        val loggers = mutableListOf<LibraryEventLogger>()
        if (external.containsKey("blueconic") && Dependencies.hasBlueConicAnalytics) {
            try {
                BlueConicAnalyticsEventLogger
                    .create(activity, config, privacyPolicyConsent(), analyticsContextUpdater)
                    ?.let { logger ->
                        logger.onCreate(activity)
                        loggers.add(logger)
                    }
            } catch (e: Exception) {
                Log.error("Unable to create BlueConicAnalyticsEventLogger: " + e.localizedMessage)
            }
        }
        return loggers
    }
}
