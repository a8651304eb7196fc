/*
 * Gson-mapped settings for a tab group, holding its member tab ids plus optional search,
 * feed-editing and books settings. Its type is worked out from which optional fields are set
 * rather than read straight from the raw type field.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class TabGroupConfig(
        @SerializedName("name") val name: String,
        @SerializedName("icon") val icon: String,
        @SerializedName("tabs") val tabs: ArrayList<String>? = null,
        @SerializedName("search_base_url") val searchBaseUrl: String? = null,
        @SerializedName("feed_selection_no_feeds_html_asset") val feedSelectionNoFeedsHTMLAsset: String? = null,
        @SerializedName("feed_selection_editor_html_asset") val feedSelectionEditorHTMLAsset: String? = null,
        @SerializedName("feed_merge_function_asset") val feedMergeFunctionAsset: String? = null,
        @SerializedName("feed_merge_function_feed_identifier") val feedMergeFunctionFeedIdentifier: String? = null,
        @SerializedName("search_feed_identifier") val searchFeedId: String? = null,
        @SerializedName("type") private val _type: String? = null,
        @SerializedName("books_tabs") val booksTabs : List<String>? = null,

        @SerializedName("transition_style") val transitionStyle : String? = null) {
    val type: Type
        get() {
            // The order sets precedence: an editor asset beats a search URL, which beats the raw
            // type "books". For example, a group with both searchBaseUrl and type "books" is
            // SEARCH, and an unknown type string gives GROUP.
            return when {
                feedSelectionEditorHTMLAsset != null -> Type.EDITABLE_FEED
                searchBaseUrl != null -> Type.SEARCH
                _type == "books" -> Type.BOOKS
                else -> Type.GROUP
            }
        }

    enum class Type {
        GROUP,
        EDITABLE_FEED,
        SEARCH,
        BOOKS
    }

    /**
     * A null tabs list yields false.
     */
    fun hasTabId(tabId: String) = tabs?.contains(tabId) ?: false
}
