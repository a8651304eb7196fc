package fi.selbenix.maggio.library.news.configuration

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.io.ColorIntDeserializer

/**
 * How a feed's articles are shown: whether the reader may zoom the article page, and the colours
 * of the paywall meter strip. Read from the feed's "colors" object; absent keys keep the defaults.
 */
data class NewsArticlesDisplayConfiguration(
    @SerializedName("allow_web_view_user_zoom")
    val allowWebViewUserZoom: Boolean = false,
    @SerializedName("paymeter_background_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val paymeterBackgroundColor: Int = Color.DKGRAY,
    @SerializedName("paymeter_text_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val paymeterTextColor: Int = Color.WHITE,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (allowWebViewUserZoom) 1 else 0)
        parcel.writeInt(paymeterBackgroundColor)
        parcel.writeInt(paymeterTextColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NewsArticlesDisplayConfiguration> {
        override fun createFromParcel(parcel: Parcel) =
            NewsArticlesDisplayConfiguration(parcel.readInt() == 1, parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<NewsArticlesDisplayConfiguration?> = arrayOfNulls(size)
    }
}
