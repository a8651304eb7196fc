package fi.selbenix.maggio.library.news.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A file an article's HTML loads (script, style, font ...): fetched from url, served as localName.
 */
@Parcelize
data class NewsAsset(
    @SerializedName("remote_url") val url: String,
    @SerializedName("local_name") val localName: String,
) : Parcelable
