package fi.selbenix.userreportanalytics

/**
 * Each event named in triggers makes the logger send one view event.
 */
data class EventSpec(
    val triggers: List<String>,
    val requiredPrivacyPolicyConsentKey: String?,
)
