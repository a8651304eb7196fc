package fi.selbenix.maggio.library.news.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The point of the list image, as fractions of its width and height, that a cropped thumbnail
 * keeps in the middle.
 */
@Parcelize
data class NewsThumbnailCrop(
    @SerializedName("center_x") val centerX: Double,
    @SerializedName("center_y") val centerY: Double,
) : Parcelable
