/*
 * Templates a Firebase user id, optionally gated by a consent key.
 */
package fi.selbenix.firebaseanalytics

data class UserIdSpec(
    val value: String,
    val requiredPrivacyPolicyConsentKey: String?,
)
