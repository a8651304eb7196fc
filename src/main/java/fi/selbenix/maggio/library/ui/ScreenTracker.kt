package fi.selbenix.maggio.library.ui

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the name of the screen the user sees now and tells the listeners (analytics) each time it
 * changes.
 */
class ScreenTracker {
    fun interface Listener {
        fun onCurrentScreenChanged(screen: String)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    var currentScreen: String? = null
        private set

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun currentScreenChanged(screen: String) {
        currentScreen = screen
        listeners.forEach { it.onCurrentScreenChanged(screen) }
    }
}
