/*
 * Keeps the analytics data of the current and previous screens, and on each navigation publishes
 * the previous screen's data, parsed from JSON into a map, as the previous_analytics_data external
 * attribute. A repeated call with the same non-null data returns early, so the previous entry is
 * not overwritten by the current one. Blank, null or unparseable previous data removes the
 * attribute instead.
 */
package fi.selbenix.maggio.library.analytics

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.event.LibraryAnalytics

/**
 * Collects view analytics data for later use.
 */
class PreviousScreenAnalyticsDataTracker(private val analytics: LibraryAnalytics) {
    var currentSectionFrontAnalyticsData: String? = null
    private var previousAnalyticsData: String? = null
    private var currentAnalyticsData: String? = null

    fun userDidNavigateToScreenWithAnalyticsData(analyticsData: String?) {
        if (currentAnalyticsData != null && currentAnalyticsData == analyticsData) {
            return
        }

        previousAnalyticsData = currentAnalyticsData
        currentAnalyticsData = analyticsData

        if (previousAnalyticsData.isNullOrBlank()) {
            analytics.removeExternalAttribute(PREVIOUS_ANALYTICS_DATA_KEY)
        } else {
            try {
                // Jackson throws here if the text is not a JSON object; the catch below logs the
                // error and clears the attribute.
                val previousAnalyticsData = ObjectMapper().readValue(previousAnalyticsData, HashMap::class.java)
                val analyticsData = mapOf(
                        PREVIOUS_ANALYTICS_DATA_KEY to previousAnalyticsData
                )
                analytics.addExternalAttributes(analyticsData)
            } catch (error: Throwable) {
                Log.warn(error)
                analytics.removeExternalAttribute(PREVIOUS_ANALYTICS_DATA_KEY)
            }
        }
    }

    companion object {
        private const val PREVIOUS_ANALYTICS_DATA_KEY = "previous_analytics_data"
    }
}
