/*
 * Turns each PositionSyncCommand into a new PositionSyncState plus a list of effects, so the
 * reducer itself changes no state and does no I/O. At startup, LoadLocalStateAndRegisterUser leads
 * to UpdateUser, which reads the stored keys. UpdateWithStoredKeys then either registers a device
 * or reads from the server, and UpdateDevice saves the new key and reads from the server. Each
 * local position change is merged into localPositions and arms one delayed upload. UploadPositions
 * snapshots the pending positions and sends them, and ClearUploadList or UploadFailed ends that
 * cycle and re-arms scheduling.
 */
package fi.selbenix.booklibraryui.position

import android.os.SystemClock
import fi.selbenix.common.Log
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Holds what the reducer needs. clock defaults to SystemClock.uptimeMillis, which counts from boot
 * and excludes deep sleep. Its values are stored in previousUpload and passed to the delay
 * scheduler.
 */
class PositionSyncReducerContext(
    val clock: () -> Long = SystemClock::uptimeMillis,
    val delay: PositionSyncDelay,
    val localStore: PositionSyncLocalStore,
    executor: Executor,
    val networking: PositionSyncNetworking,
) {
    /**
     * Built from the given executor. All networking effects and the device-key save use receiveOn
     * with this scheduler. loadContentPositions, readStoredKeys, saveContentPositions,
     * removeLocalContent and the delay effects do not.
     */
    private val mainScheduler: Scheduler = Schedulers.from(executor)

    /**
     * Stores the new position in the local positions and schedules an upload,
     * unless one is already scheduled.
     */
    private fun PositionSyncState.updateStateAndEffects(
        contentGuid: UUID,
        newPosition: Position
    ): Pair<PositionSyncState, List<Effect<PositionSyncCommand>>> {
        // Copies the map so the receiver state stays unchanged. An existing entry for the same
        // content is replaced, not added.
        val newLocalPositions = localPositions.toMutableMap()
            .also { it[contentGuid] = newPosition }
        // The flag is set in the new state, but the check below reads the receiver's old value.
        // Only the first change after a ClearUploadList or UploadFailed schedules an upload. Later
        // changes just merge into localPositions.
        val newState = copy(localPositions = newLocalPositions, hasScheduledUpload = true)
        val effects = if (hasScheduledUpload)
            listOf()
        else
            listOf(delay.scheduleUploadPositions(newState.previousUpload, clock))
        return newState to effects
    }

    @Suppress("LongMethod")
    fun reduce(
        state: PositionSyncState,
        command: PositionSyncCommand
    ): Pair<PositionSyncState, List<Effect<PositionSyncCommand>>> {
        return when (command) {
            is LoadLocalStateAndRegisterUser ->
                state to listOf(
                    localStore.loadContentPositions(),
                    networking.registerUser().receiveOn(mainScheduler),
                )
            is UpdateUser -> {
                // Setting the user key does not contact the server yet. The stored device keys are
                // read first, so UpdateWithStoredKeys can tell whether this device is already
                // registered for the user.
                val newState = state.copy(userKey = command.userKey)
                newState to listOf(
                    localStore.readStoredKeys(),
                )
            }
            is UpdateWithStoredKeys -> {
                val newState = state.copy(
                    deviceKeys = command.deviceKeys
                )
                val userKey = newState.userKey
                // Example: with deviceKeys {A: k1} and user A, the server is read using the held
                // etag. With user B and no entry for B, a device is registered for B. With no user
                // key yet, no effect is returned and the keys just wait in state.
                newState to when {
                    userKey != null -> {
                        val deviceKey = command.deviceKeys[userKey]
                        if (deviceKey == null) {
                            listOf(networking.registerDevice(userKey).receiveOn(mainScheduler))
                        } else {
                            // The etag is null until some server state has been stored, so the
                            // first read asks without one.
                            listOf(networking.readFromServer(userKey, newState.serverState?.etag)
                                .receiveOn(mainScheduler))
                        }
                    }
                    else -> listOf()
                }
            }
            is UpdateDevice -> {
                val userKey = state.userKey
                // ClearUserState resets the whole state, so the user key can be gone when a
                // registration reply arrives.
                if (userKey == null) {
                    Log.debug("Device key ${command.deviceKey} received but looks like we no longer have an user key")
                    state to listOf()
                } else {
                    val newDeviceKeys =
                        state.deviceKeys.toMutableMap().also { it[userKey] = command.deviceKey }
                    val newState = state.copy(deviceKeys = newDeviceKeys)
                    val saveDeviceKeyEffect = localStore.saveDeviceKey(userKey, command.deviceKey)
                        .receiveOn(mainScheduler)
                    val fetchStateEffect =
                        networking.readFromServer(userKey, newState.serverState?.etag)
                            .receiveOn(mainScheduler)
                    // Both effects are returned in one list. Nothing here makes the read wait for
                    // the save to finish.
                    newState to listOf(saveDeviceKeyEffect, fetchStateEffect)
                }
            }
            is ReadFromServer -> {
                val userKey = state.userKey
                if (userKey == null) {
                    Log.debug("Can't read network without userKey")
                    state to listOf()
                } else {
                    state to listOf(
                        networking.readFromServer(userKey, state.serverState?.etag)
                            .receiveOn(mainScheduler)
                    )
                }
            }
            is UpdateWithServerState -> {
                // With serverStateJson null while a server state is already held, the old state is
                // kept. A null-JSON reply is stored only when no server state exists yet.
                val newState = if (command.serverStateJson != null || state.serverState == null) {
                    state.copy(serverState = command.serverState)
                } else {
                    state
                }
                // Only the raw JSON is persisted, so a reply without JSON adds no save effect.
                val saveEffect = command.serverStateJson?.let {
                    localStore.saveContentPositions(it)
                }
                newState to listOfNotNull(saveEffect)
            }
            is UpdateWithAudioPosition -> {
                // Keeps the epub and epub3 parts of an existing position and replaces only audio.
                // Content seen for the first time gets a Position with just audio set.
                val newPosition = state.localPositions[command.contentId]
                    ?.copy(audio = command.audioPosition)
                    ?: Position(null, command.audioPosition, null)
                state.updateStateAndEffects(command.contentId, newPosition)
            }
            is UpdateWithEpubPosition -> {
                // The same merge as for audio, replacing only the epub part.
                val newPosition = state.localPositions[command.contentId]
                    ?.copy(epub = command.epubPosition)
                    ?: Position(command.epubPosition, null, null)
                state.updateStateAndEffects(command.contentId, newPosition)
            }
            is UpdateWithEpub3Position -> {
                // The same merge again, replacing only the epub3 part.
                val newPosition = state.localPositions[command.contentId]
                    ?.copy(epub3 = command.epub3Position)
                    ?: Position(null, null, command.epub3Position)
                state.updateStateAndEffects(command.contentId, newPosition)
            }
            is UploadPositions -> {
                when {
                    // Uploading needs both keys. Without them the command is dropped, and
                    // hasScheduledUpload stays as it was.
                    state.userKey == null -> {
                        Log.debug("Not uploading without an user key")
                        state to listOf()
                    }
                    state.currentDeviceKey == null -> {
                        Log.debug("Not uploading without a device key")
                        state to listOf()
                    }
                    else -> {
                        val allPositionsForUpload = state.allPositionsForUpload
                        if (allPositionsForUpload.isEmpty()) {
                            // Nothing to upload, just read the latest positions from the server
                            state to listOf(Effect.action(ReadFromServer))
                        } else {
                            // The pending list is a snapshot of what is being sent.
                            // hasScheduledUpload stays true while the upload runs, so position
                            // changes made meanwhile do not schedule another upload until
                            // ClearUploadList or UploadFailed resets it.
                            val newState = state.copy(
                                localPositionsWaitingForUpload = allPositionsForUpload,
                                hasScheduledUpload = true
                            )
                            // UploadPositions can also come straight from
                            // PositionSyncService.uploadPositions, so the delay's deschedule
                            // effect is listed ahead of the upload.
                            newState to listOf(
                                delay.deschedule(),
                                networking.uploadPositions(newState.localPositionsWaitingForUpload)
                                    .receiveOn(mainScheduler),
                            )
                        }
                    }
                }
            }
            is ClearUploadList -> {
                // localPositionsWithUploadedRemoved is derived by the state from the pending list.
                // previousUpload is stamped now, so the next scheduled upload counts from this
                // moment.
                val newState = state.copy(
                    localPositions = state.localPositionsWithUploadedRemoved,
                    localPositionsWaitingForUpload = listOf(),
                    hasScheduledUpload = false,
                    previousUpload = clock(),
                )
                newState to listOf()
            }
            is UploadFailed -> {
                // Keeps the pending list, which the next upload sends again, and re-arms scheduling.
                state.copy(hasScheduledUpload = false, previousUpload = clock()) to listOf()
            }
            is ClearUserState -> {
                // Resets every field to its default, which drops the user and device keys,
                // positions and pending uploads. Any scheduled upload is descheduled, and stored
                // content is removed.
                PositionSyncState() to listOf(
                    delay.deschedule(),
                    localStore.removeLocalContent()
                )
            }
            is ReportError -> {
                // Errors are only logged: the state is unchanged and no retry is issued.
                Log.warn(command.error)
                state to listOf()
            }
        }
    }

}
