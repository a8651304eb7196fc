/*
 * Keeps the last known audiobook playback snapshot in memory and persists it through
 * PlayerStateStore. start() loads any stored snapshot in the background, exposes that load as
 * stateLoaded, and subscribes to player updates. Each update first cancels any queued re-save.
 * Audiobook updates then either save a fresh snapshot or clear both copies. While playing, save()
 * re-posts itself on the main-looper handler every 10 seconds, so the position keeps being
 * persisted until the next update cancels the chain.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.AudioPlayerGateway.StateContainer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.asyncWithOuterScope
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

public class PlayerStateManager(
    private val scope: CoroutineScope,
    private val store: PlayerStateStore,
    private val itemProvider: ItemProvider,
    private val stateObservable: Observable<StateContainer>,
    private val disposeBag: CompositeDisposable,
) {

    public var playerState: PlayerState? = null
        private set

    /**
     * Deferred of the initial store.load(); callers can await it to know playerState reflects what
     * was on disk.
     */
    public var stateLoaded: Deferred<*>? = null
        private set

    private var pollingHandler = AndroidVersionUtils.mainLooperHandler()

    public fun start() {
        // The load runs asynchronously, so start() returns before playerState is filled in.
        stateLoaded = asyncWithOuterScope(scope) {
            playerState = store.load()
            Log.debug { "Player state loaded: $playerState" }
        }
        stateObservable.subscribeBy { newState -> onStateUpdate(newState) }.disposeIn(disposeBag)
    }

    public fun onStateUpdate(stateContainer: StateContainer) {
        // Removes every callback queued on pollingHandler, so a poll chain started by an earlier
        // Playing update stops and at most one chain runs after this update.
        pollingHandler.removeCallbacksAndMessages(null)
        when (stateContainer) {
            is StateContainer.None -> Unit
            is StateContainer.LiveAudio -> Unit
            is StateContainer.Audiobook -> {
                // Only Playing keeps polling; Buffering, Paused and Stopped save once; None drops
                // the in-memory and stored state; Unknown leaves both untouched.
                when (stateContainer.state) {
                    is StateContainer.State.Unknown -> Unit
                    is StateContainer.State.Buffering -> save(stateContainer, false)
                    is StateContainer.State.Playing -> save(stateContainer, true)
                    is StateContainer.State.Paused -> save(stateContainer, false)
                    is StateContainer.State.Stopped -> save(stateContainer, false)
                    is StateContainer.State.None -> {
                        playerState = null
                        store.clear()
                    }
                }
            }
        }
    }

    private fun save(container: StateContainer.Audiobook, shouldPoll: Boolean) {
        val player = container.player
        val tocEntry = player.currentTocEntry
        // A missing TOC entry, playback state or library item aborts without changing playerState,
        // and since nothing is re-posted, this also ends any poll chain.
        if (tocEntry == null) {
            Log.warn { "Could not get current TOC entry" }
            return
        }
        val playbackState = player.playbackState
        if (playbackState == null) {
            Log.warn { "Could not get playback position" }
            return
        }
        val playbackPositionMilliseconds = playbackState.position
        val guid = player.guid
        val item = itemProvider.item(guid)
        if (item == null) {
            Log.warn { "No item found for guid: $guid" }
            return
        }

        // Built from the TOC entry's original track index and the playback position in
        // milliseconds.
        val audiobookPosition =
            Position(tocEntry.originalTrackIndex, playbackPositionMilliseconds, 0.0)

        val newState = PlayerState(
            guid = guid,
            mediaKind = item.kind,
            position = audiobookPosition,
            isShuffled = player.isShuffled,
            repeatMode = player.repeatMode,
        )
        playerState = newState
        store.save(newState)
        if (shouldPoll) {
            // Keep saving the position periodically while playing.
            pollingHandler.postDelayed(10_000) {
                // Re-reads the same player each time, so a Playing update at 0 s saves at 0, 10,
                // 20 s and so on until onStateUpdate cancels it.
                save(container, shouldPoll)
            }
        }
    }
}
