package fi.selbenix.editions

import android.content.Context
import fi.selbenix.common.interfaces.Cancelable

interface EditionPresenter {
    /**
     * Downloads the edition, reporting to [listener] on the main thread; null when the download
     * could not start.
     */
    fun downloadEdition(edition: Edition, listener: DownloadProgressListener): Cancelable?

    fun openEdition(edition: Edition, context: Context, callback: (OpenError) -> Unit) =
        openEdition(edition, context, null, callback)

    /**
     * Opens a downloaded edition in the reader, at page number [page] (from 1) when given; [callback] gets the
     * error when it cannot be opened.
     */
    fun openEdition(edition: Edition, context: Context, page: Int?, callback: (OpenError) -> Unit)
}
