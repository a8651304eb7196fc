package fi.selbenix.maggio.library.ui

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells whether remote data (news feeds) is being updated, so that lists can show their loading
 * state. Updates may overlap: each start is paired with one finish, and isUpdating stays true
 * until the last one finishes. Listeners hear when isUpdating turns on and when it turns off.
 */
class RemoteDataUpdateCoordinator {
    fun interface Listener {
        fun onRemoteDataUpdatingChanged(isUpdating: Boolean)
    }

    private var updatesInProgress = 0
    private val listeners = CopyOnWriteArrayList<Listener>()

    val isUpdating: Boolean
        @Synchronized get() = updatesInProgress > 0

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun onStartedUpdatingData() {
        val started = synchronized(this) { ++updatesInProgress == 1 }
        if (started) listeners.forEach { it.onRemoteDataUpdatingChanged(true) }
    }

    fun onFinishedUpdatingData() {
        val finished = synchronized(this) {
            if (updatesInProgress > 0) --updatesInProgress == 0 else false
        }
        if (finished) listeners.forEach { it.onRemoteDataUpdatingChanged(false) }
    }
}
