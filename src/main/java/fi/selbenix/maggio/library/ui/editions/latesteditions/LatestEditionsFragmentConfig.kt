package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The products of a latest-editions tab; publishDateTimezone names the zone of the publish dates
 * (UTC when null).
 */
@Parcelize
data class LatestEditionsFragmentConfig(
    val mainProductTags: List<String>,
    val secondaryProductTags: List<String>?,
    val publishDateAdditionalSecondaryProductTags: List<String>?,
    val publishDateTimezone: String?,
) : Parcelable
