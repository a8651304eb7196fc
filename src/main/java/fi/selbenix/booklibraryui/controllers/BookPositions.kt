/*
 * Supplies reading and listening positions for books by merging the library's own positions with
 * the latest position any device reported through the sync service, when that service is
 * available. Callers register PositionUpdate listeners per guid. Playback state changes from the
 * audiobook player trigger an update. While playback is in the Playing state, a handler re-sends
 * the update every 5000 ms until playback leaves that state or another guid's update replaces the
 * schedule.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener.State
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.epub3.Epub3Locator
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.rxjava.Single

class BookPositions(private val bookLibrary: BookLibrary) : PlayerEventListener {
    /**
     * Listeners are keyed by book guid. The set ignores a second registration of an equal
     * listener, and unregister leaves an empty set in the map.
     */
    private val updateListeners = mutableMapOf<Guid, MutableSet<PositionUpdate>>()
    /**
     * One handler on the creating thread's looper is shared by all guids, so clearing its messages
     * cancels any pending repeat, whichever book it was for.
     */
    private val progressUpdateHandler = AndroidVersionUtils.currentLooperHandler()

    /**
     * Read on every access. When the provider holds no sync service this is null, and only library
     * positions are used.
     */
    private val positionSyncService: PositionSyncService?
        get() = Provider.positionSyncService.value?.value

    /**
     * Wraps the callback form. It emits once with the three maps when the library responds, and
     * this path never emits an error.
     */
    fun positions(guids: List<Guid>): Single<Triple<Map<Guid, PositionMarker>, Map<Guid, Position>, Map<Guid, Epub3Locator>>> =
        Single.create { emitter ->
            positions(guids) { positions, audioPositions, epub3Locators ->
                emitter.onSuccess(Triple(positions, audioPositions, epub3Locators))
            }
        }

    fun positions(
        guids: List<Guid>,
        callback: (Map<Guid, PositionMarker>, Map<Guid, Position>, Map<Guid, Epub3Locator>) -> Unit
    ) {
        Log.verbose { "Sending update for multiple guids, count: ${guids.size}" }
        bookLibrary.positions(guids) { positions, audioPositions, epub3Locators ->

            val positionSyncService = positionSyncService

            // Local entries take precedence, and synced positions only fill guids missing from a
            // map. Example: for guids A and B where only A has a local marker, A keeps its local
            // marker and B gets the marker from its latest device position, if there is one.
            if (positionSyncService != null) {
                val combinedPositions = positions.toMutableMap()
                val combinedAudioPositions = audioPositions.toMutableMap()
                val combinedEpub3Positions = epub3Locators.toMutableMap()

                for (guid in guids) {
                    // Guids without a uuid can't be looked up in the sync service, so they keep
                    // only local data.
                    val accountGuid = guid.uuid ?: continue
                    val position = positionSyncService.latestPositionOnAnyDevice(accountGuid)
                    if (!positions.containsKey(guid)) {
                        position?.epub?.positionMarker?.let { combinedPositions[guid] = it }
                    }
                    if (!audioPositions.containsKey(guid)) {
                        position?.audio?.position?.let { combinedAudioPositions[guid] = it }
                    }
                    if (!epub3Locators.containsKey(guid)) {
                        position?.epub3?.locator?.let { combinedEpub3Positions[guid] = it }
                    }
                }
                callback(combinedPositions, combinedAudioPositions, combinedEpub3Positions)
            } else {
                callback(positions, audioPositions, epub3Locators)
            }
        }
    }

    /**
     * Queries the library only when the guid has listeners, and falls back separately for each
     * kind to the latest synced position. Rescheduling still happens when there are no listeners.
     */
    private fun sendUpdate(guid: Guid, scheduleRepeat: Boolean, forceOverride: Boolean = false) {
        Log.verbose { "Sending update for guid: $guid" }
        updateListeners[guid]?.let {
            bookLibrary.positions(guid) { position, audioCompletion, epub3Location ->
                val combinedPosition = guid.uuid?.let { positionSyncService?.latestPositionOnAnyDevice(it) }
                val positionMarker = position ?: combinedPosition?.epub?.positionMarker
                val audioPosition = audioCompletion ?: combinedPosition?.audio?.position
                val epub3Locator = epub3Location ?: combinedPosition?.epub3?.locator
                // Loops over a copy so a listener that registers or unregisters from its callback
                // doesn't change the set being iterated.
                for (listener in it.toSet()) {
                    // Repeated updates only go to listeners that asked for continuous updates
                    if (forceOverride && !listener.continuousUpdates) continue
                    listener.callback(guid, positionMarker, audioPosition, epub3Locator)
                }
            }
        }
        if (scheduleRepeat) {
            // Clears any earlier repeat, so only the most recent guid keeps repeating. The repeat
            // calls back in with forceOverride set, so every later round skips non-continuous
            // listeners.
            progressUpdateHandler.removeCallbacksAndMessages(null)
            progressUpdateHandler.postDelayed(5000L) { sendUpdate(guid, true, true) }
        }
    }

    override fun onPlaybackStateChanged(player: AudiobookPlayer, state: State) {
        val scheduleRepeat = state is State.Playing
        // Any state other than Playing stops repeats, and the call below then sends one last
        // update to all listeners.
        if (!scheduleRepeat) {
            progressUpdateHandler.removeCallbacksAndMessages(null)
        }
        sendUpdate(player.guid, scheduleRepeat)
    }

    fun register(guid: Guid, update: PositionUpdate) {
        val listeners = updateListeners.getOrPut(guid) { mutableSetOf() }
        listeners.add(update)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }

    /**
     * Sends a one-off update to every listener, and neither starts nor cancels a pending repeat.
     */
    fun requestUpdate(guid: Guid) = sendUpdate(guid, scheduleRepeat = false)

    fun unregister(guid: Guid, update: PositionUpdate) {
        val listeners = updateListeners[guid] ?: return
        listeners.remove(update)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }
}
