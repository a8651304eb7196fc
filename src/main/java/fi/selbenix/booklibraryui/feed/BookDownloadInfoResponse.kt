/*
 * Takes a JSON response whose download info sits under the data key.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

data class BookDownloadInfoResponse(
    @SerializedName("data")
    val downloadInfo: DownloadInfo,
)
