/*
 * Copies entitlement data into library analytics external attributes on each update. Each of the
 * three attributes is set when its source value exists and removed otherwise, so values from an
 * earlier update do not linger.
 */
package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.entitlements.AnalyticsEntitlements
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics

class EntitlementsAnalyticsDataInjector: EntitlementsWorkerEntitlementsProvider.EntitlementsAnalyticsDataListener {
    override fun analyticsDataUpdated(entitlements: AnalyticsEntitlements?) {
        entitlements?.publisherExternalUserProductIdentifiers?.let {
            LibraryAnalytics.addExternalAttributes(mapOf("PublisherExternalUserProductIdentifiers" to it))
        } ?: LibraryAnalytics.removeExternalAttribute("PublisherExternalUserProductIdentifiers")

        entitlements?.publisherExternalUserProductIdentifiers?.let {
            // Holds the same identifiers as one comma-joined string, e.g. ["a", "b"] becomes
            // "a,b".
            LibraryAnalytics.addExternalAttributes(mapOf("PublisherExternalUserProductIdentifiersString" to it.joinToString(",")))
        } ?: LibraryAnalytics.removeExternalAttribute("PublisherExternalUserProductIdentifiersString")

        // Null entitlements, a missing address map or a missing "city" entry all remove the
        // attribute.
        entitlements?.publisherExternalUserAddress?.get("city")?.let {
            LibraryAnalytics.addExternalAttributes(mapOf("PublisherExternalUserAddressCity" to it))
        } ?: LibraryAnalytics.removeExternalAttribute("PublisherExternalUserAddressCity")
    }
}
