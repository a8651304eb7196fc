package fi.selbenix.booklibraryui.ratings

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The ratings of one book from all users: how many there are and their mean (stars, 1 to 5), parsed by
 * Gson as part of RatingsSummariesResponse.
 */
data class RatingsSummary(
    @SerializedName("count")
    val count: Int,
    @SerializedName("mean")
    val mean: Double,
) {
    /** The mean as the list items show it, with one decimal, e.g. 3.5. */
    val formattedMean: String
        get() = String.format(Locale.getDefault(), "%.1f", mean)
}
