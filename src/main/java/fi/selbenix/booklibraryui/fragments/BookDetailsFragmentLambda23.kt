/*
 * A one-argument callback that, depending on classId, either hands book positions with the
 * captured metadata and fragment to BookDetailsFragment.onPositions, or hands a Boolean download
 * result with a downloader and a string to AssetPackDownloader.onDownloadResult.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader

class BookDetailsFragmentLambda23(
    // Selects which of the merged callbacks this instance runs.
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            // Only classId 0 takes this branch; every other value, negative ones included, goes to
            // the download handler, so first and second must match that branch's types.
            0 -> BookDetailsFragment.onPositions(
                first as Metadata,
                second as BookDetailsFragment,
                p1 as BookPositions,
            )
            else -> AssetPackDownloader.onDownloadResult(
                first as AssetPackDownloader,
                second as String,
                p1 as kotlin.Boolean,
            )
        }
}
