/*
 * Describes a banner ad entry in a news feed, deserialized by Gson and always reported as the AD
 * item type. The ad_data field keeps its JSON as raw text through RawJsonAdapter, and
 * static_height may be absent.
 */
package fi.selbenix.maggio.library.news.banner

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.util.RawJsonAdapter

import java.util.UUID

public data class NewsBannerAd(
    @SerializedName("ad_provider") val adProvider: String,
    @SerializedName("ad_data") @JsonAdapter(RawJsonAdapter::class) val adData: String?,
    @SerializedName("id") val id: UUID,
    @SerializedName("static_height") val staticHeight: Double?,
) : NewsItem {
    override val itemType: NewsItem.NewsItemType
        get() = NewsItem.NewsItemType.AD
}
