/*
 * Gson model of the response body's "results" array.
 */
package fi.selbenix.booklibraryui.recommendations

import com.google.gson.annotations.SerializedName

data class RecommendationsResponse(
    @SerializedName("results")
    val results: List<Recommendations>
)
