package fi.selbenix.maggio.library.news.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A photo of an article's gallery, read by NewsPhotoParser. url is the remote url, localName the
 * name the article HTML asks for, and canScale whether the url may be scaled to the device.
 */
@Parcelize
data class NewsPhoto(
    val url: String,
    val caption: String?,
    val localName: String?,
    val publisherUrl: String?,
    val requiredByHtml: Boolean,
    val analyticsData: String?,
    val canScale: Boolean,
) : Parcelable
