/*
 * An analytics event for AnalyticsListener: its id, string parameters and, when given, the
 * activity.
 */
package fi.selbenix.editions

import android.app.Activity

data class AnalyticsEvent(
    val name: AnalyticsEventId,
    val parameters: Map<String, String>,
    val activity: Activity? = null,
)
