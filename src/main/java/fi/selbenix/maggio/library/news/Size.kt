/*
 * Holds a width and height read from the JSON keys "w" and "h". It can be passed as a Parcelable
 * and converted to IntSize.
 */
package fi.selbenix.maggio.library.news

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.IntSize

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Size(
    @SerializedName("w")
    val width: Int,
    @SerializedName("h")
    val height: Int,
) : Parcelable {
    fun toIntSize() = IntSize(width, height)
}
