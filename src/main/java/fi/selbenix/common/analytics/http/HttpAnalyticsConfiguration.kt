package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName

/**
 * The app config's analytics section ("analytics_configuration"): the settings of each external
 * analytics service, under its name (e.g. "firebase", "userreport").
 */
data class HttpAnalyticsConfiguration(
    @SerializedName("external") val external: Map<String, Map<String, Any>>? = null,
)
