/*
 * Holds the search settings deserialized by Gson using the JSON key names below: the endpoint, the
 * names of the query and filter parameters, a minimum query length and fixed default parameters.
 */
package fi.selbenix.booklibraryui

import com.google.gson.annotations.SerializedName
import java.net.URL

data class SearchConfig(
    @SerializedName("url")
    val url: URL,

    @SerializedName("search_term_parameter")
    val searchTermParameter: String,

    @SerializedName("filter_parameter")
    val filterParameter: String,

    @SerializedName("minimum_query_length")
    val minimumQueryLength: Int,

    @SerializedName("default_parameters")
    val defaultParameters: Map<String, String>,

    @SerializedName("filter_podcast_audiobooks")
    private val _filterPodcastAudiobooks: Boolean?
) {
    /**
     * A missing or null filter_podcast_audiobooks key leaves the backing field null, so the public
     * flag reads as false.
     */
    val filterPodcastAudiobooks: Boolean
        get() = _filterPodcastAudiobooks ?: false
}
