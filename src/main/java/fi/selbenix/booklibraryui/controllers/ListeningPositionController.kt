/*
 * Decides how an audiobook starts when play is requested. It can resume this device's saved
 * position, resume another device's synced position, fall back to a default, or ask the user to
 * choose between two positions that disagree. play passes the player's guid, metadata and current
 * track into listeningBehaviorForAudiobook. That method reads positions from the library and the
 * sync service, resolves their playback info through the supplied lambda, and hands everything to
 * the side-effect-free behaviorForPositions. The decision arrives asynchronously through a Single.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Kind
import fi.selbenix.booklibraryui.audiobooks.ListeningBehavior
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.PlaybackMetadata
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionChoicePrompt
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackAvailable
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlin.math.abs

class ListeningPositionController(private val bookLibrary: BookLibrary) : SyncedAudioPositionController {
    override fun play(activity: Activity, player: AudiobookPlayer) {
        // Items of kind MUSIC skip position resolution entirely and only toggle playback.
        if (player.kind == Kind.MUSIC) {
            player.togglePlay()
        } else {
            // Per-track metadata pins the lookup to the current table-of-contents entry's index at
            // zero offset. Full metadata, or a missing current entry, leaves this null, so no
            // track override is applied.
            val onlyPositionWeCareAbout = when (player.metadata) {
                is PlaybackMetadata.Full -> {
                    null
                }
                is PlaybackMetadata.PerTrack -> {
                    val currentTocEntry = player.currentTocEntry
                    if (currentTocEntry != null) {
                        Position(currentTocEntry.index, 0L, 0.0)
                    } else {
                        null
                    }
                }
            }

            listeningBehaviorForAudiobook(player.guid, { position -> player.audiobook.playbackInfoAtPosition(position) }, player.metadata, onlyPositionWeCareAbout)
                .subscribeBy { behavior ->
                    when (behavior) {
                        is ListeningBehaviorPromptForPositionChoice -> {
                            // The user's choice from the alert prepares playback at that position
                            // with the second argument true; this branch does not toggle play
                            // itself.
                            SyncedAudioPositionAlertFactory.INSTANCE.alertForPositionChoice(behavior.prompt, activity)
                                .subscribeBy { position ->
                                    player.prepareForPlaybackAtPosition(position, true)
                                }
                        }
                        is ListeningBehaviorShowPlayer -> {
                            // In this branch the player is toggled only if it reports it can
                            // start; the position carried by the behavior is not read here.
                            if (player.canStartPlaying) {
                                player.togglePlay()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Makes the same decision for a library entry, resolving playback info through the entry
     * instead of a loaded player.
     */
    fun listeningBehaviorForBookLibraryEntry(
        bookLibraryEntry: BookLibraryEntry,
        playbackMetadata: PlaybackMetadata,
        onlyPosition: Position?
    ): Single<ListeningBehavior> {
        return listeningBehaviorForAudiobook(bookLibraryEntry.guid, { position -> bookLibraryEntry.playbackInfoAtPosition(position) }, playbackMetadata, onlyPosition)
    }

    fun listeningBehaviorForAudiobook(
            guid: Guid,
            playbackInfoAtPosition: (Position) -> PositionPlaybackInfo?,
            playbackMetadata: PlaybackMetadata,
            onlyPosition: Position?
    ): Single<ListeningBehavior> {
        // first is the guid whose positions are read: the book itself, or a single track for
        // per-track metadata. second switches the comparison to track durations.
        val outer = trackGuidAndDurationOnly(guid, playbackMetadata, onlyPosition)
        val subject = SingleSubject.create<ListeningBehavior>()
        // The returned Single emits only when this callback runs. Of the callback's arguments,
        // only this device's stored position is used.
        bookLibrary.positions(outer.first) { _, thisDeviceAudioPosition, _ ->
            val positionSyncService = Provider.positionSyncService.value?.value

            // Positions are moved to the requested track, keeping their own track when none was requested
            val otherDeviceAudioPosition = outer.first.uuid?.let { uuidForPlayingTrack ->
                positionSyncService?.latestAudioPositionOnOtherDevice(uuidForPlayingTrack)
                    ?.let { it.copy(fileIndex = onlyPosition?.fileIndex ?: it.fileIndex) }
            }
            // A position that is absent or cannot be resolved gets PositionPlaybackNotAvailable,
            // which keeps it out of every branch in behaviorForPositions that would use it.
            val otherDevicePositionPlaybackInfo = otherDeviceAudioPosition?.let(playbackInfoAtPosition)
                ?: PositionPlaybackNotAvailable

            // A position stored in the library wins. The sync service's latest position for this
            // device is only a fallback, looked up only when the guid has a uuid. Either result is
            // moved to the requested track as above.
            val thisDeviceAudioPositionAdjustedForCurrentTrack = (thisDeviceAudioPosition ?: outer.first.uuid?.let { positionSyncService?.latestAudioPositionOnThisDevice(it) })?.let { it.copy(fileIndex = onlyPosition?.fileIndex ?: it.fileIndex) }
            val thisDevicePositionPlaybackInfo = thisDeviceAudioPositionAdjustedForCurrentTrack?.let(playbackInfoAtPosition)
                ?: PositionPlaybackNotAvailable

            subject.onSuccess(behaviorForPositions(thisDeviceAudioPositionAdjustedForCurrentTrack, otherDeviceAudioPosition, thisDevicePositionPlaybackInfo, otherDevicePositionPlaybackInfo, outer.second, onlyPosition))
        }
        return subject
    }

    companion object {
        /**
         * Example with trackIds [a, b, c]: an onlyPosition with fileIndex 1 gives (b, true), while
         * fileIndex 7 or a null onlyPosition gives (a, true). first() throws on an empty list, so
         * per-track metadata needs at least one track id.
         */
        internal fun trackGuidAndDurationOnly(guid: Guid, playbackMetadata: PlaybackMetadata, onlyPosition: Position?): Pair<Guid, Boolean> {
            return when (playbackMetadata) {
                is PlaybackMetadata.Full -> Pair(guid, false)
                is PlaybackMetadata.PerTrack ->
                    Pair(onlyPosition?.let { playbackMetadata.trackIds.getOrNull(it.fileIndex) }
                        ?: playbackMetadata.trackIds.first(), true)
            }
        }

        /**
         * Example: durations of 120000 here and 123000 elsewhere differ by 3000, under the 5000
         * limit. This device's position is shown because 123000 is not the smaller value. 120000
         * against 125000 differ by exactly 5000 and produce a prompt. Equal durations always keep
         * this device's position.
         */
        internal fun behaviorForPositions(
                thisDeviceAudioPositionAdjustedForCurrentTrack: Position?,
                otherDeviceAudioPosition: Position?,
                thisDevicePositionPlaybackInfo: PositionPlaybackInfo,
                otherDevicePositionPlaybackInfo: PositionPlaybackInfo,
                trackDurationsOnly: Boolean = false,
                onlyPosition: Position? = null): ListeningBehavior {
            return if (thisDeviceAudioPositionAdjustedForCurrentTrack != null && otherDeviceAudioPosition != null && thisDevicePositionPlaybackInfo is PositionPlaybackAvailable && otherDevicePositionPlaybackInfo is PositionPlaybackAvailable) {
                // Per-track metadata compares durations within the track, and full metadata
                // compares the book totals.
                val (thisDeviceDuration, otherDeviceDuration) = if (trackDurationsOnly) {
                    thisDevicePositionPlaybackInfo.trackDuration to otherDevicePositionPlaybackInfo.trackDuration
                } else {
                    thisDevicePositionPlaybackInfo.totalDuration to otherDevicePositionPlaybackInfo.totalDuration
                }
                if (abs(thisDeviceDuration - otherDeviceDuration) < 5000) {
                    // Durations are within 5 seconds of each other, so no prompt; use the position with the smaller duration
                    ListeningBehaviorShowPlayer(if (otherDeviceDuration < thisDeviceDuration) otherDeviceAudioPosition else thisDeviceAudioPositionAdjustedForCurrentTrack)
                } else {
                    ListeningBehaviorPromptForPositionChoice(PositionChoicePrompt(thisDeviceAudioPositionAdjustedForCurrentTrack, thisDeviceDuration, otherDeviceAudioPosition, otherDeviceDuration))
                }
            } else if (thisDeviceAudioPositionAdjustedForCurrentTrack != null && otherDeviceAudioPosition == null && thisDevicePositionPlaybackInfo is PositionPlaybackAvailable) {
                ListeningBehaviorShowPlayer(thisDeviceAudioPositionAdjustedForCurrentTrack)
            } else if (thisDeviceAudioPositionAdjustedForCurrentTrack == null && otherDeviceAudioPosition != null && otherDevicePositionPlaybackInfo is PositionPlaybackAvailable) {
                ListeningBehaviorShowPlayer(otherDeviceAudioPosition)
            } else {
                // This is also reached when both positions exist but either one lacks playback
                // info, or when the only position lacks it. Per-track lookups then start at the
                // current track, and other lookups start at Position.beginning.
                ListeningBehaviorShowPlayer(onlyPosition ?: Position.beginning)
            }
        }
    }
}
