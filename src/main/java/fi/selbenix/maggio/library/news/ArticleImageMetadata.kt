package fi.selbenix.maggio.library.news

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The feed's "image_metadata" of a list image: its pixel size, the point to keep in view when it
 * is cropped, and a blur hash shown while it loads.
 */
@Parcelize
data class ArticleImageMetadata(
    @SerializedName("size") val size: Size,
    @SerializedName("center") val center: Center,
    @SerializedName("blur_hash") val blurHash: String?,
) : Parcelable {
    @Parcelize
    data class Center(
        @SerializedName("x") val x: Double,
        @SerializedName("y") val y: Double,
    ) : Parcelable
}
