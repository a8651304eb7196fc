package fi.selbenix.editions.reader.editions

import android.os.Parcelable
import fi.selbenix.editions.reader.model.IssueFileSource
import java.io.InputStream
import kotlinx.parcelize.Parcelize

/** Where one page's files lie in its issue: the thumbnail, the page (MDF) and its bitmap and text stores. */
@Parcelize
data class EditionPageFilePaths(
    val fileSource: IssueFileSource,
    val thumbnailPath: String,
    val mdfPath: String,
    val bitmapStorePath: String,
    val textStorePath: String,
) : Parcelable {
    /** Each stream opens the file anew; null when the issue lacks it. */
    fun thumbnailStream(): InputStream? = fileSource.fileStream(thumbnailPath)

    fun mdfStream(): InputStream? = fileSource.fileStream(mdfPath)

    fun bitmapStoreStream(): InputStream? = fileSource.fileStream(bitmapStorePath)

    fun textStoreStream(): InputStream? = fileSource.fileStream(textStorePath)
}
