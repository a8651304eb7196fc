package fi.selbenix.common.analytics

import fi.selbenix.common.analytics.http.HttpEventLogger

/**
 * The app's one set of values that analytics sends with events: set with [with] (a copy with the
 * changed fields), read by every logger when it sends.
 */
object ExternalValueProviderImpl : ExternalValueProvider {
    @Volatile
    override var values: ExternalValueProvider.Values = ExternalValueProvider.Values(
        appSetIdentifier = null,
        privacyPolicyConsentProvider = HttpEventLogger.PrivacyPolicyConsentProvider { null },
        firebaseInstanceId = null,
        appInstallIdentifier = null,
    )
        private set

    /** Makes [values] the current ones, and gives this provider. */
    fun with(values: ExternalValueProvider.Values): ExternalValueProviderImpl = apply { this.values = values }
}
