package fi.selbenix.userreportanalytics

/**
 * Each event named in triggers makes the logger send one view event, once the consent for
 * requiredPrivacyPolicyConsentKey, when one is set, is granted.
 */
data class EventSpec(
    val triggers: List<String>,
    val requiredPrivacyPolicyConsentKey: String?,
)
