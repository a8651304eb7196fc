package fi.selbenix.maggio.library.editions

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A tapped cover opens its edition in the reader, downloading it first when it is not on the
 * device. A tap on an edition that is downloading does nothing more.
 */
class EditionTapHandler(
    private val context: Context,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val editionPresenter: EditionPresenter,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val scope: CoroutineScope,
) {
    fun handleTap(edition: Edition) {
        openEdition(EditionOpenInformation(edition))
    }

    fun openEdition(information: EditionOpenInformation) {
        val edition = information.edition
        if (downloadedEditionsProvider.isEditionDownloaded(edition.id)) {
            present(information)
            return
        }
        if (downloadCoordinator.isDownloading(edition)) return
        if (!downloadCoordinator.download(edition)) return
        scope.launch {
            if (downloadCoordinator.awaitDownload(edition)) present(information)
        }
    }

    private fun present(information: EditionOpenInformation) {
        editionPresenter.openEdition(information.edition, context, information.pageToOpen) { error ->
            Log.warn("Could not open edition ${information.edition.id}: $error")
        }
    }
}
