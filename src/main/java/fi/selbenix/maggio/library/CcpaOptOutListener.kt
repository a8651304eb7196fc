/*
 * Records a CCPAOptOut attribute in library analytics whenever the privacy policy consent changes.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import fi.selbenix.maggio.library.event.LibraryAnalytics

class CcpaOptOutListener : PrivacyPolicyConsentListener {
  override fun onPrivacyPolicyChanged(
    iabString: String,
    usString: String,
    acceptedKeys: List<String>,
  ): Unit {
    // The flag is true only when no keys were accepted, and both consent strings are ignored.
    LibraryAnalytics.addExternalAttributes(mapOf(kotlin.Pair("CCPAOptOut", acceptedKeys.isEmpty())))
  }
}
