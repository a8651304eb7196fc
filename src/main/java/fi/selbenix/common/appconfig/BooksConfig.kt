package fi.selbenix.common.appconfig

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
 * The books library's app config (the appconfig of the app id, stored by ConfigStore): the
 * prefixes and URLs of the library's services, the app content's compositions and feature flags.
 * Any key may be absent; a service whose URL is missing is not set up.
 */
@Serializable
class BooksConfig(
    @SerialName("ads_identifier")
    override val adsIdentifier: String? = null,
    @Contextual
    @SerialName("composition_prefix_url")
    val compositionPrefixUrl: URL? = null,
    @Contextual
    @SerialName("book_prefix_url")
    val bookPrefixUrl: URL? = null,
    @Contextual
    @SerialName("book_access_prefix_url")
    val bookAccessPrefixUrl: URL? = null,
    @Contextual
    @SerialName("album_prefix_url")
    val albumPrefixUrl: URL? = null,
    @Contextual
    @SerialName("album_access_prefix_url")
    val albumAccessPrefixUrl: URL? = null,
    @Contextual
    @SerialName("playlist_prefix_url")
    val playlistPrefixUrl: URL? = null,
    @Contextual
    @SerialName("podcast_prefix_url")
    val podcastPrefixUrl: URL? = null,
    @Contextual
    @SerialName("podcast_query_url")
    val podcastQueryUrl: URL? = null,
    @Contextual
    @SerialName("ratings_prefix_url")
    val ratingsPrefixUrl: URL? = null,
    @Contextual
    @SerialName("customer_recommendations_url")
    val customerRecommendationsUrl: URL? = null,
    @Contextual
    @SerialName("product_recommendations_url")
    val productRecommendationsUrl: URL? = null,
    @Contextual
    @SerialName("reading_list_url")
    val readingListUrl: URL? = null,
    @Contextual
    @SerialName("read_books_list_url")
    val readBooksListUrl: URL? = null,
    /** The position service that syncs reading and listening positions across the user's devices. */
    @Contextual
    @SerialName("position_sync_url")
    val positionSyncUrl: URL? = null,
    /** The compositions of the app content: the featured view shows the first, podcasts the second. */
    @SerialName("app_content_compositions")
    val appContentCompositions: List<String>? = null,
    @SerialName("send_audio_billing_events")
    val sendAudioBillingEvents: Boolean? = null,
    @SerialName("enable_audio_casting")
    val enableAudioCasting: Boolean? = null,
    /** The alert that the library shows when it opens (AppconfigAlertPresenter). */
    @Serializable(with = AlertSerializer::class)
    @SerialName("alert")
    val alert: AlertDescription? = null,
) : SdkConfig()

/** AlertDescription is read with the app config's Gson, as the other configs read it. */
private object AlertSerializer : KSerializer<AlertDescription?> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): AlertDescription? {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        return GsonProvider.INSTANCE.defaultGson.fromJson(element.toString(), AlertDescription::class.java)
    }

    override fun serialize(encoder: Encoder, value: AlertDescription?) {
        val json = GsonProvider.INSTANCE.defaultGson.toJson(value)
        (encoder as JsonEncoder).encodeJsonElement(Json.parseToJsonElement(json))
    }
}
