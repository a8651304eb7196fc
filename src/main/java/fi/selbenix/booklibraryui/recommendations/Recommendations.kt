/*
 * Gson model of one titled recommendation list, holding the recommended Guids.
 */
package fi.selbenix.booklibraryui.recommendations

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid

data class Recommendations(
    @SerializedName("recommendations")
    val recommendations: List<Guid>,
    @SerializedName("title")
    val title: String
)
