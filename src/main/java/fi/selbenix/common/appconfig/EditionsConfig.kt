package fi.selbenix.common.appconfig

import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import kotlinx.serialization.Contextual
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import java.net.URL

/**
 * The e-paper editions' app config (the appconfig of the app id, stored by ConfigStore): where the
 * organisations' catalogs and each issue's download info are fetched, the reader's ads, crosswords,
 * heatmap and reflow settings, and the analytics endpoint. Only the issue metadata URL is required.
 */
@Serializable
class EditionsConfig(
    @SerialName("ads_identifier")
    override val adsIdentifier: String? = null,
    /** The catalog of each organisation: "{{org}}" in it is the organisation's name. */
    @SerialName("editions_issue_list_url_template")
    val editionsIssueListUrlTemplate: String? = null,
    @SerialName("editions_orgs")
    val editionsOrgs: List<String>? = null,
    /** Each issue's download info is `<this>/<uuid>.json`. */
    @Contextual
    @SerialName("editions_issue_metadata_url")
    val editionsIssueMetadataUrl: URL,
    /** "preplaced" (the issue's own ad pages) or "dynamic" (ads placed between spreads). */
    @SerialName("epaper_ad_placement_mode")
    val epaperAdPlacementMode: String? = null,
    @SerialName("enable_crosswords")
    val enableCrosswords: Boolean? = null,
    @SerialName("crosswords_interactive_reminders_limit")
    val crosswordsInteractiveRemindersLimit: Int? = null,
    @SerialName("heatmap_collector_configuration")
    val heatmapCollectorConfiguration: HeatmapCollectorConfiguration? = null,
    @Serializable(with = AnalyticsConfigSerializer::class)
    @SerialName("analytics_configuration")
    val analyticsConfig: HttpAnalyticsConfiguration? = null,
    @SerialName("analytics_include_pageview_duration")
    val analyticsIncludePageviewDuration: Boolean? = null,
    @SerialName("editions_reflow_index_url_template")
    val reflowIndexUrlTemplate: String? = null,
) : SdkConfig()

/** HttpAnalyticsConfiguration is a Gson model, read with the app config's Gson as the other configs read it. */
private object AnalyticsConfigSerializer : KSerializer<HttpAnalyticsConfiguration?> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): HttpAnalyticsConfiguration? {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        return GsonProvider.INSTANCE.defaultGson.fromJson(element.toString(), HttpAnalyticsConfiguration::class.java)
    }

    override fun serialize(encoder: Encoder, value: HttpAnalyticsConfiguration?) {
        val json = GsonProvider.INSTANCE.defaultGson.toJson(value)
        (encoder as JsonEncoder).encodeJsonElement(Json.parseToJsonElement(json))
    }
}
