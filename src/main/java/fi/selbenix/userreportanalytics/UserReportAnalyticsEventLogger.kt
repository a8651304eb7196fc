/*
 * Sends UserReport view events for app analytics events that match configured specs. create reads
 * the userreport block of the external configuration and builds both the UserReport instance and
 * the logger. The constructor then registers a listener that keeps userReport.anonymousTracking in
 * step with the logger-level consent key. onEvent filters by the enabled flag and each spec's
 * consent, and evaluateEventSpec picks a product view or a plain events view. The session and
 * attribute hooks do nothing.
 */
package fi.selbenix.userreportanalytics

import android.content.Context

import com.audienceproject.userreport.UserReport

import fi.selbenix.common.safeUncheckedCast
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import fi.selbenix.common.utils.allLetTuple

class UserReportAnalyticsEventLogger(
    private val userReport: UserReport,
    private var isEnabled: Boolean,
    private val eventSpecs: List<EventSpec>,
    private val sectionIDMapping: Map<String, String>,
    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?,
    private val requiredPrivacyPolicyConsentKey: String?,
) : LibraryEventLogger {

  companion object {
    /**
     * Returns null when the userreport block is absent or publisher_id or media_id is not a
     * non-empty string; other keys fall back to an empty mapping, no specs, no key and an enabled
     * logger.
     */
    fun create(context: Context, configuration: HttpAnalyticsConfiguration, ppci: PrivacyPolicyConsentInterface?): UserReportAnalyticsEventLogger? {
      val userReportConfig = configuration.external?.get("userreport") ?: return null
      val publisherID = (userReportConfig["publisher_id"] as? String)?.takeIf { it.isNotEmpty() } ?: return null
      val mediaID = (userReportConfig["media_id"] as? String)?.takeIf { it.isNotEmpty() } ?: return null
      val sectionIDMapping = safeUncheckedCast<Map<String, String>>(userReportConfig["section_id_mapping"]) ?: emptyMap()
      val isEnabled = (userReportConfig["disabled"] as? Boolean) ?: false
      val eventSpecs = safeUncheckedCast<List<Any>>(userReportConfig["events"])?.let { parseEventSpecs(it) } ?: emptyList()
      val requiredPrivacyPolicyConsentKey = userReportConfig["required_privacy_policy_consent_key"] as? String
      // Tracking is anonymous unless a key, an interface and granted consent for that key are all
      // present; for example, a key with a null ppci gives true.
      val anonymousTracking = !(requiredPrivacyPolicyConsentKey != null && ppci != null && ppci.hasPrivacyConsentForKey(requiredPrivacyPolicyConsentKey))

      val userReport = UserReport.getInstance(context, publisherID, mediaID, anonymousTracking)

      // The value read from disabled is negated, so a missing disabled key yields an enabled
      // logger.
      return UserReportAnalyticsEventLogger(userReport, !isEnabled, eventSpecs, sectionIDMapping, ppci, requiredPrivacyPolicyConsentKey)
    }
  }

  private val privacyPolicyConsentListener =
      object : PrivacyPolicyConsentListener {
        override fun onPrivacyPolicyChanged(variationTag: String, version: String, consents: List<String>) {
          // Applies the same anonymity rule as create on every policy change, and does nothing
          // when allLetTuple yields null.
          val ppci = allLetTuple(privacyPolicyConsent, requiredPrivacyPolicyConsentKey) ?: return
          val anonymousTracking = ppci.first.hasPrivacyConsentForKey(ppci.second).not()
          userReport.anonymousTracking = anonymousTracking
        }
      }

  init {
    isEnabled = isEnabled
    // Registration is what lets later consent changes reach userReport.anonymousTracking.
    privacyPolicyConsent?.addListener(privacyPolicyConsentListener)
  }

  override fun onCreate(context: Context) {
    // Nothing to do
  }

  override fun setSignedIn(signedIn: Boolean) {
    // Nothing to do
  }

  override fun startSession() {
    // Nothing to do
  }

  override fun resumeSession() {
    // Nothing to do
  }

  override fun endSession() {
    // Nothing to do
  }

  override fun addExternalAttributes(map: MutableMap<String, Any>) {
    // Nothing to do
  }

  override fun removeExternalAttribute(key: String) {
    // Nothing to do
  }

  override fun onEvent(event: Event) {
    if (isEnabled.not()) {
      return
    }

    // Each passing spec is checked on its own, so an event named in two such specs sends two view
    // events.
    eventSpecs.forEach { eventSpec ->
      // A spec whose required consent is not granted tracks nothing.
      val consentKey = eventSpec.requiredPrivacyPolicyConsentKey
      // A spec with no key, or a logger with no consent interface, passes this check.
      if (privacyPolicyConsent != null && consentKey != null && !privacyPolicyConsent.hasPrivacyConsentForKey(consentKey)) {
        return@forEach
      }
      if (eventSpec.triggers.contains(event.name)) {
        evaluateEventSpec(event)
      }
    }
  }

  private fun evaluateEventSpec(event: Event) {
    // For example, ProductTag news with a mapping of news to 12 sends a product view for 12, while
    // an unmapped tag or null attributes sends an events view.
    val sectionID =
        event.attributes?.get("ProductTag")?.let { productTag ->
          sectionIDMapping[productTag]
        }
    if (sectionID != null) {
      userReport.track.productViewEvent(sectionID, userReport.anonymousTracking)
    } else {
      userReport.track.eventsViewEvent(userReport.anonymousTracking)
    }
  }
}
