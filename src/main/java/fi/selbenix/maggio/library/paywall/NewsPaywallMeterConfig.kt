/*
 * Holds the meter configuration as deserialized by Gson from JSON keys. The optional keys are
 * nullable private fields. Public getters turn a missing flag into false and missing entitlements
 * into an empty list, and display strings come from the nested display config.
 */
package fi.selbenix.maggio.library.paywall

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.util.PluralFormatString

data class NewsPaywallMeterConfig(
    @SerializedName("free_articles_for_period")
    val freeArticlesPerPeriod: Int,

    @SerializedName("calendar_period")
    private val _calendarPeriod: String,

    @SerializedName("display_config")
    private val displayConfig: MeterDisplayConfig,

    @SerializedName("show_full_paywall_when_all_articles_used")
    private val _showFullPaywallWhenAllArticlesUsed: Boolean?,

    @SerializedName("required_entitlements")
    private val _requiredEntitlements: List<String>?,

    @SerializedName("hide_meter_strip")
    private val _hideMeterStrip: Boolean?,

    @SerializedName("auto_consume_metered_access_on_article_appear")
    private val _autoConsumeMeteredAccessOnArticleAppear: Boolean?
) {
    val showFullPaywallWhenAllArticlesUsed
        get() = _showFullPaywallWhenAllArticlesUsed ?: false

    /**
     * An empty list makes NewsPaywall skip its required-entitlement check.
     */
    val requiredEntitlements
        get() = _requiredEntitlements ?: emptyList()

    val hideMeterStrip
        get() = _hideMeterStrip ?: false

    val autoConsumeMeteredAccessOnArticleAppear
        get() = _autoConsumeMeteredAccessOnArticleAppear ?: false

    val freeArticlesFormatString: PluralFormatString
        get() = displayConfig.freeArticlesText

    val getAccessString: String?
        get() = displayConfig.getAccessText
}
