/*
 * Opens an edition described by an EditionOpeningInfo by handing it to an
 * EditionsInteractiveOpener inside a coroutine started through launchWithOuterScope on a new
 * MainScope.
 */
package fi.selbenix.maggio.library.notifications

import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.editions.EditionsInteractiveOpener
import fi.selbenix.maggio.library.ui.editions.EditionOpeningInfo
import kotlinx.coroutines.MainScope

class EditionBookmarkOpener {
    private val editionsInteractiveOpener = EditionsInteractiveOpener()

    fun openIssue(info: EditionOpeningInfo) {
        launchWithOuterScope(MainScope()) {
            editionsInteractiveOpener.openEdition(info)
        }
    }
}
