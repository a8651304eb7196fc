/*
 * Supplies one Values bundle of identifiers, consent provider and sign-in state for analytics.
 */
package fi.selbenix.common.analytics

import fi.selbenix.common.analytics.http.HttpEventLogger

interface ExternalValueProvider {
    /**
     * JvmOverloads gives Java callers constructors that omit the trailing defaults, false and
     * null.
     */
    data class Values @JvmOverloads constructor(
        val appSetIdentifier: String?,
        val privacyPolicyConsentProvider: HttpEventLogger.PrivacyPolicyConsentProvider,
        val firebaseInstanceId: String?, // Firebase Instance ID
        val appInstallIdentifier: AppInstallIdentifier?,
        var isSignedIn: Boolean = false,
        var externalAttributes: Map<String, Any?>? = null
    )

    val values: Values
}
