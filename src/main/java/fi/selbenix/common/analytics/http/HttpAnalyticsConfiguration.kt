package fi.selbenix.common.analytics.http

import com.google.gson.annotations.SerializedName

/**
 * The app config's analytics section ("analytics_configuration"): where [HttpEventLogger] posts the
 * app's events ("url", each event's body made from "body_template", a mustache template over the
 * event's attributes; without it the attributes as one JSON object), which attributes are sent
 * only with a privacy consent ("consent_key_attributes"), and the settings of each external
 * analytics service, under its name (e.g. "firebase", "userreport").
 */
data class HttpAnalyticsConfiguration(
    @SerializedName("external") val external: Map<String, Map<String, Any>>? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("body_template") val bodyTemplate: String? = null,
    @SerializedName("consent_key_attributes") val consentKeyAttributes: List<ConsentKeyAttributes>? = null,
)
