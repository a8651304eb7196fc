/*
 * Gson maps the two JSON keys to a plural-aware free-article text and an optional access prompt.
 */
package fi.selbenix.maggio.library.paywall

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.util.PluralFormatString

public data class MeterDisplayConfig(
    @SerializedName("meter_free_articles_text")
    val freeArticlesText: PluralFormatString,
    @SerializedName("meter_get_access_text")
    val getAccessText: String?
)
