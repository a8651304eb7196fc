package fi.selbenix.common.interfaces

/** The analytics context (nested maps of values) that templates and URLs are filled from. */
interface AnalyticsContextProvider {
    fun analyticsContext(): Map<String, Any?>
}
