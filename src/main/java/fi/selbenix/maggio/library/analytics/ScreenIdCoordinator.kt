package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.ui.ScreenTracker
import java.util.UUID

/**
 * Gives each screen the user comes to a fresh random id, which the events written on it carry as
 * the external attribute ScreenId (as the e-paper reader does for each page).
 */
class ScreenIdCoordinator : ScreenTracker.Listener {
    override fun onCurrentScreenChanged(screen: String) {
        LibraryAnalytics.addExternalAttributes(mapOf("ScreenId" to UUID.randomUUID().toString()))
    }
}
