/*
 * Holds one news article as read from a feed by Gson and passed between Android components by
 * Parcelize, and turns its raw feed strings into enums, colors and text, with fallbacks for bad or
 * missing values. Publisher id and original index each have an override field that is read before
 * the feed value. uuid() and publisherId store the values they compute, so reading them can change
 * the instance. Child articles can be appended after parsing. Unknown type, layout, color or
 * paywall strings give defaults instead of failing.
 */
package fi.selbenix.maggio.library.news

import android.graphics.Color
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.maggio.library.news.model.NewsArticleType
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.news.model.NewsThumbnailCrop
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Locale
import java.util.UUID

/** The same article under the name the feed code uses too. */
typealias NewsArticle = NewsSectionFeedArticle

/**
 * Several properties carry no SerializedName annotation (overriddenPublisherId,
 * overriddenOriginalIndex, sourceFeedUrl, _uuid, rawValues), so the app fills them after parsing.
 * rawValues is marked RawValue, so Parcelize writes it as an untyped parcel value.
 */
@Parcelize
data class NewsSectionFeedArticle(
    @field:SerializedName("id") val id: String,
    @field:SerializedName("publisher_id") val feedPublisherId: String?,
    var overriddenPublisherId: String? = null,
    @field:SerializedName("date") @JvmField val date: Date? = null,
    @field:SerializedName("updated_date") val updatedDate: Date? = null,
    @field:SerializedName("kicker") val kicker: String? = null,
    @field:SerializedName("section_title") val sectionTitle: String? = null,
    @field:SerializedName("section_id") private val sectionId: String? = null,
    @field:SerializedName("list_layout_style") val listLayoutStyle: String? = null,
    @field:SerializedName("layout") val layout: String? = null,
    @field:SerializedName("content_external_url") var contentExternalUrl: String? = null,
    @field:SerializedName("summary") val headlineSummary: String? = null,
    @field:SerializedName("title") @JvmField val title: String? = null,
    @field:SerializedName("content_html_document") private var _contentHtmlDocument: ByteArray? = null,
    @field:SerializedName("photos") val photoGalleries: List<List<NewsPhoto>>? = null,
    @field:SerializedName("assets") val assets: List<NewsAsset>? = null,
    @field:SerializedName("list_group_title") val listGroupTitle: String? = null,
    @field:SerializedName("type") val type: String? = null,
    @field:SerializedName("status_label") val statusLabel: String? = null,
    @field:SerializedName("status_label_color") val statusLabelColorString: String? = null,
    @field:SerializedName("byline") val byline: String? = null,
    @field:SerializedName("metered_paywall") val meteredPaywallAccess: String? = null,
    @field:SerializedName("swipe_disabled") val swipeDisabled: Boolean = false,
    @field:SerializedName("background_color") val backgroundColorString: String? = null,
    @field:SerializedName("content_hash") val contentHash: String? = null,
    @field:SerializedName("parent") val parent: String? = null,
    @field:SerializedName("list_image_url") val listImageUrl: String? = null,
    @field:SerializedName("use_raw_list_image_url") val useRawListImageUrl: Boolean? = null,
    @field:SerializedName("thumbnail_crop") val thumbnailCrop: NewsThumbnailCrop? = null,
    @field:SerializedName("image_width") val imageWidth: Int = 0,
    @field:SerializedName("image_height") val imageHeight: Int = 0,
    @field:SerializedName("image_crop") val imageCrop: NewsImageCrop? = null,
    @field:SerializedName("image_metadata") val imageMetadata: ArticleImageMetadata? = null,
    @field:SerializedName("hide_top_bar") val hideTopBar: Boolean = false,

    //used for collection header article types
    @field:SerializedName("collection_header_icon_asset") private val _collectionIconAsset: String? = null,
    @field:SerializedName("collection_header_title") val collectionTitle: String? = null,
    @field:SerializedName("collection_header_subtitle") private val _collectionSubtitle: String? = null,
    @field:SerializedName("children") var children: MutableList<NewsArticle>? = null,
    @field:SerializedName("impression_beacons") val impressionBeacons: MutableList<URL>? = null,
    @field:SerializedName("external_browser_url") val externalBrowserUrl: URL? = null,
    @field:SerializedName("offline_enabled") val offlineEnabled: Boolean = false,
    @SerializedName("original_index") var feedOriginalIndex: Int? = null,
    var overriddenOriginalIndex: Int? = null,
    var sourceFeedUrl: String? = null,
    private var _uuid: UUID? = null,
    var rawValues: @RawValue Map<String, *>? = null,
    @field:SerializedName("streak_countable") private val _streakCountable: Boolean? = null) : NewsItem, Parcelable {

    /** Whether reading or sharing the article counts toward the reading streak; true unless the feed says false. */
    val streakCountable: Boolean get() = _streakCountable != false

    // The icon asset is exposed only while collectionTitle is non-null. A feed that sends an icon
    // without a title gives null here.
    val collectionIconAsset: String? get() = collectionTitle?.let { _collectionIconAsset }

    // Same rule as the icon: the subtitle is null unless collectionTitle is set.
    val collectionSubtitle: String? get() = collectionTitle?.let { _collectionSubtitle }

    override val itemType: NewsItem.NewsItemType get() = NewsItem.NewsItemType.ARTICLE

    // The lowercase toString gives "metered", "no_access" and "free", which
    // getMeteredPaywallAccess compares against the raw feed string.
    enum class MeteredPaywallAccess {
        METERED,
        NO_ACCESS,
        FREE;

        override fun toString(): String {
            return name.lowercase(Locale.ROOT)
        }
    }

    // Parses id on the first call and caches the result in _uuid, so later calls skip parsing. A
    // _uuid passed in the constructor wins over id. An id not in UUID text form makes
    // UUID.fromString throw.
    fun uuid() : UUID {
        return _uuid ?: UUID.fromString(id).also { _uuid = it }
    }

    val originalIndex: Int
        get() {
            // The override takes precedence over the feed's original_index. When both are null,
            // the assert reports it and 0 is returned.
            val index = overriddenOriginalIndex ?: feedOriginalIndex
            RAssert.INSTANCE.assert_(index != null)
            return index ?: 0
        }

    // Creates the child list on first use, so a parsed article whose feed gave no children can
    // still take appended ones.
    fun appendChild(article: NewsArticle) {
        if (children == null) {
            children = mutableListOf()
        }
        children!!.add(article)
    }

    // Without any publisher id a random one is generated and kept as the override
    val publisherId: String
        get() {
            // Because the random id is stored as the override, every later read returns that same
            // id. feedPublisherId stays null.
            val publisherId = overriddenPublisherId ?: feedPublisherId
            RAssert.INSTANCE.assert_(publisherId != null)
            return publisherId ?: UUID.randomUUID().toString().also {
                overriddenPublisherId = it
            }
        }

    // Decodes the stored bytes as UTF-8 on every read, building a new String each time.
    val contentHTMLDocument: String? get() = _contentHtmlDocument?.toString(StandardCharsets.UTF_8)

    // TextUtils.isEmpty treats both null and "" as absent.
    fun shouldBeLoadedFromExternalUrl() : Boolean = !TextUtils.isEmpty(contentExternalUrl)

    // After this call, isContentless depends only on contentExternalUrl.
    fun clearContentHTMLDocument() {
        _contentHtmlDocument = null
    }

    fun isContentless() = TextUtils.isEmpty(contentHTMLDocument) && TextUtils.isEmpty(contentExternalUrl)

    // The feed value is expected without a leading "#": "FF0000" becomes parseColor("#FF0000"). A
    // null value becomes "#null", which throws, so the result is 0, a fully transparent color.
    fun backgroundColor(): Int = try { Color.parseColor("#$backgroundColorString") } catch (_: Exception) { 0 }

    // Same parsing and fallback to 0 as backgroundColor.
    fun statusLabelColor(): Int = try { Color.parseColor("#$statusLabelColorString") } catch (_: Exception) { 0 }

    fun getType(): NewsArticleType {
        return try {
            // Matching ignores case, so "feature" maps to FEATURE. A null type gives NORMAL
            // without a log. An unknown name throws from valueOf, is logged, and also gives
            // NORMAL.
            type?.uppercase(Locale.ROOT)?.let { NewsArticleType.valueOf(it) } ?: NewsArticleType.NORMAL
        } catch (e: Exception) {
            Log.error("Unsupported article type  $type")
            NewsArticleType.NORMAL
        }
    }

    // list_layout_style wins over layout when both are present.
    val layoutStyle: String? get() = listLayoutStyle ?: layout

    val listLayoutStyleType: NewsListCellLayoutStyle get() {
        // A FEATURE article always gets FEATURED, whatever layout string it carries.
        return if (getType() == NewsArticleType.FEATURE) {
            //certain layouts are forced for featured articles
            NewsListCellLayoutStyle.FEATURED
        } else {
            // Both layout fields absent gives NONE. A present but unknown name, such as "grid9",
            // gives UNRECOGNIZED.
            layoutStyle?.let {
                try {
                    NewsListCellLayoutStyle.valueOf(it.uppercase(Locale.ROOT))
                } catch (e: Exception) {
                    NewsListCellLayoutStyle.UNRECOGNIZED
                }
            } ?: NewsListCellLayoutStyle.NONE
        }
    }

    override fun describeContents(): Int = 0

    fun getMeteredPaywallAccess(): MeteredPaywallAccess {
        // A missing value counts as metered. Matches are exact and case-sensitive, so "FREE" falls
        // through to the warning and becomes METERED.
        return if (meteredPaywallAccess == null || MeteredPaywallAccess.METERED.toString() == meteredPaywallAccess) {
            MeteredPaywallAccess.METERED
        } else if (MeteredPaywallAccess.NO_ACCESS.toString() == meteredPaywallAccess) {
            MeteredPaywallAccess.NO_ACCESS
        } else if (MeteredPaywallAccess.FREE.toString() == meteredPaywallAccess) {
            MeteredPaywallAccess.FREE
        } else {
            Log.warn("Unknown metered paywall access type, defaulting to metered: $meteredPaywallAccess")
            MeteredPaywallAccess.METERED
        }
    }
}
