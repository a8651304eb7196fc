/*
 * Forwards the given analytics map unchanged to LibraryAnalytics as external attributes and
 * returns nothing.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.event.LibraryAnalytics

internal object AddEntitlementsAnalyticsAttributes :
    Function1<Map<String, Any>, Unit> {
  override operator fun invoke(analyticsData: Map<String, Any>): Unit {
    LibraryAnalytics.addExternalAttributes(analyticsData)
  }
}
