/*
 * Receives each analytics event; as a fun interface, a lambda can implement it.
 */
package fi.selbenix.editions

fun interface AnalyticsListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}
