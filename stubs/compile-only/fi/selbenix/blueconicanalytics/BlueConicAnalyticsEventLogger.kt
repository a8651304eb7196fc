/*
 * Compile-only stand-in for the optional BlueConic module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.blueconicanalytics

import android.app.Activity
import android.content.Context
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.interfaces.AnalyticsContextUpdater
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

/** The BlueConic analytics of one activity. */
class BlueConicAnalyticsEventLogger private constructor() : LibraryEventLogger {
    external override fun onCreate(context: Context)

    external override fun startSession()

    external override fun resumeSession()

    external override fun endSession()

    external override fun setSignedIn(isSignedIn: Boolean)

    external override fun addExternalAttributes(attributes: Map<String, Any>)

    external override fun removeExternalAttribute(name: String)

    external override fun onEvent(event: Event)

    companion object {
        external fun create(
            activity: Activity,
            configuration: HttpAnalyticsConfiguration,
            privacyPolicyConsent: PrivacyPolicyConsentInterface?,
            analyticsContextUpdater: AnalyticsContextUpdater,
        ): BlueConicAnalyticsEventLogger?
    }
}
