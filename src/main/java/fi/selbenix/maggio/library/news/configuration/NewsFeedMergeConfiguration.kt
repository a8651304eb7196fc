package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.net.URL

/**
 * A feed whose contents are merged with other downloads: the urls to fetch, the asset pack file
 * holding the merge function's JavaScript, and the time limit in seconds for each download.
 */
data class NewsFeedMergeConfiguration(
    @SerializedName("urls") val urls: List<URL>,
    @SerializedName("function_asset") val functionAsset: String,
    @SerializedName("timeout") val timeout: Int,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(urls.map { it.toString() })
        parcel.writeString(functionAsset)
        parcel.writeInt(timeout)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NewsFeedMergeConfiguration> {
        override fun createFromParcel(parcel: Parcel) = NewsFeedMergeConfiguration(
            parcel.createStringArrayList()!!.map { URL(it) },
            parcel.readString()!!,
            parcel.readInt(),
        )

        override fun newArray(size: Int): Array<NewsFeedMergeConfiguration?> = arrayOfNulls(size)
    }
}
