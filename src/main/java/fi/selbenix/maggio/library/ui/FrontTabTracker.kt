package fi.selbenix.maggio.library.ui

/**
 * Tracks which tab is at the front of a tab group and tells its listeners when that changes.
 */
class FrontTabTracker {

    interface Listener {
        fun onFrontTabChanged(identifier: String)
    }

    private val listeners = LinkedHashSet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Brings the tab [identifier] to the front: every listener is told, in the order they were
     * added.
     */
    fun frontTabChanged(identifier: String) {
        listeners.toList().forEach { it.onFrontTabChanged(identifier) }
    }
}
