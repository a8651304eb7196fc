/*
 * Reads "special_tabs" by hand with JSONObject rather than Gson; each of the three tabs is null
 * when its key is missing or does not hold an object.
 */
package fi.selbenix.maggio.library.model

import org.json.JSONObject

/**
 * Titles and pinning of the built-in bookmarks, downloads and settings tabs ("special_tabs").
 */
data class SpecialTabsConfiguration(
    val bookmarks: SpecialTabConfig?,
    val downloads: SpecialTabConfig?,
    val settings: SpecialTabConfig?,
) {
    companion object {
        fun parse(json: JSONObject): SpecialTabsConfiguration =
            SpecialTabsConfiguration(
                bookmarks = json.optJSONObject("bookmarks")?.let(::parseTab),
                downloads = json.optJSONObject("downloads")?.let(::parseTab),
                settings = json.optJSONObject("settings")?.let(::parseTab),
            )

        /**
         * A title key that is missing or JSON null gives null; a missing or non-numeric pinning
         * gives 0.
         */
        private fun parseTab(json: JSONObject): SpecialTabConfig =
            SpecialTabConfig(
                title = if (json.isNull("title")) null else json.optString("title"),
                pinning = json.optInt("pinning"),
            )
    }
}
