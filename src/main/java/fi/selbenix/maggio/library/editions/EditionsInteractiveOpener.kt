package fi.selbenix.maggio.library.editions

import fi.selbenix.common.Log
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo

/**
 * Opens an edition named by a bookmark, a push or a link, through the screen that shows its
 * download; without a screen yet, waits for one.
 */
class EditionsInteractiveOpener {
    suspend fun openEdition(info: EditionOpeningInfo) {
        try {
            Provider.navigationCoordinator.single.valueOrThrow().openIssueBookmark(info)
        } catch (e: Exception) {
            Log.warn(e)
        }
    }
}
