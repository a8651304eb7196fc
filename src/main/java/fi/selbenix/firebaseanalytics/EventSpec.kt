/*
 * Configures one Firebase event logged when an incoming event name matches any trigger.
 */
package fi.selbenix.firebaseanalytics

data class EventSpec(
    val triggers: List<String>,
    val event: String,
    val parameters: Map<String, String>,
    val purchaseParameters: PurchaseParameters?,
    val requiredPrivacyPolicyConsentKey: String?,
)
