/*
 * Keeps a miniplayer view in step with playback state updates and forwards its taps to the current
 * audio player. onPlaybackStateChanged stores the player and state, cancels any pending progress
 * tick, and then either hides the view, logs an unknown state, or refreshes the title, play/pause
 * icon, buffering indicator and progress. While playing, the audiobook or live-audio progress
 * method posts itself again every second on one main-looper handler; any new state update or
 * stopUpdating clears that queue. The click handlers act on the player and lastState kept from the
 * latest update, so they do nothing until one has arrived.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.AudioPlayerGateway.StateContainer
import fi.selbenix.booklibraryui.AudioPlayerGateway.StateContainer.State
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.audiobooks.Kind
import fi.selbenix.booklibraryui.audiobooks.accessibilityTotalTimeRemaining
import fi.selbenix.booklibraryui.controllers.ListeningPositionController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer
import fi.selbenix.booklibraryui.sharedaudio.BaseAudioPlayer
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public class MiniplayerController(private val binding: BooklibraryuiMiniplayerBinding) {

    /**
     * Consumed only by applyConfiguration; default() puts the progress bar at the bottom.
     */
    public data class Config(val progressBarPosition: ProgressBarPosition) {
        public enum class ProgressBarPosition { TOP, BOTTOM }

        public companion object {
            public fun default(): Config {
                return Config(
                    progressBarPosition = ProgressBarPosition.BOTTOM,
                )
            }
        }
    }

    /**
     * Tracks which icon the play/pause button shows; it changes only on a state transition or the
     * buffering-pause path in onDidClickPlayPause.
     */
    public sealed interface PlayButtonState {
        data object Paused : PlayButtonState
        data object Playing : PlayButtonState
    }

    /**
     * Shared by both progress loops, so removing all its callbacks stops whichever loop is
     * running.
     */
    private var progressUpdateHandler: Handler = AndroidVersionUtils.mainLooperHandler()
    private var playButtonState: PlayButtonState = PlayButtonState.Paused
    private var player: BaseAudioPlayer? = null
    /**
     * Used to detect state transitions and by the play/pause handler to tell that playback is
     * buffering.
     */
    private var lastState: StateContainer? = null

    /**
     * Resolved through Provider on every access, so it can become null at any time and callers use
     * safe calls.
     */
    private val audioPlayerGateway: AudioPlayerGateway?
        get() = bookLibraryController?.audioPlayerGateway

    private val bookLibraryController: BookLibraryController?
        get() = Provider.bookLibraryController.get()

    private val bookLibrary: BookLibrary?
        get() = Provider.bookLibrary.get()

    init {
        binding.root.setOnClickListener {
            onDidClickMiniplayer()
        }
        binding.booklibraryuiMiniplayerPlayPause.setOnClickListener {
            onDidClickPlayPause()
        }
        binding.booklibraryuiMiniplayerClose.setOnClickListener {
            onDidClickClose()
        }
    }

    public fun onPlaybackStateChanged(state: StateContainer) {
        player = state.player
        // Compares only the inner State, so the first update (lastState null) counts as changed,
        // and a new container with the same State does not.
        val stateChanged = (lastState?.state != state.state)
        lastState = state

        // Clearing before the branch means Paused, Stopped, None and Unknown leave no progress
        // loop running; only Playing starts a new one.
        progressUpdateHandler.removeCallbacksAndMessages(null) // Stop possible growing queue
        when (state.state) {
            is State.Playing -> {
                updateViews(state, stateChanged, keepUpdating = true)
            }

            is State.Paused, is State.Stopped -> {
                updateViews(state, stateChanged, keepUpdating = false)
            }

            is State.Buffering -> {
                // Passing false keeps the play/pause icon as it was, e.g. the pause icon stays
                // while playback buffers; lastState is still updated, so the next Playing counts
                // as a change.
                updateViews(state, stateChanged = false, keepUpdating = false)
            }

            is State.None -> {
                hideMiniplayer()
            }

            is State.Unknown -> {
                Log.warn { "Unknown state received" }
            }
        }
    }

    private fun updateViews(state: StateContainer, stateChanged: Boolean, keepUpdating: Boolean) {
        // Only Playing and Paused force the view visible; Stopped and Buffering keep whatever
        // visibility it already had.
        binding.root.visibility = when (state.state) {
            is State.Playing, is State.Paused -> View.VISIBLE
            else -> binding.root.visibility
        }
        binding.root.bringToFront()

        val title = when (state) {
            is StateContainer.Audiobook -> {
                val info = state.originalState.info
                // Per-track metadata or music shows the track title, falling back to the album
                // title when the track title is null.
                if (info.isPerTrackMetadata || state.player.kind == Kind.MUSIC) {
                    info.trackTitle ?: info.albumTitle
                } else {
                    info.albumTitle
                }
            }

            is StateContainer.LiveAudio -> {
                state.originalState.metadata.audioMetadata.miniplayerTitle
            }

            is StateContainer.None -> ""
        }
        // Assigning only on a real change keeps the title view from being reset on each state
        // update; isSelected is set together with new text.
        if (binding.booklibraryuiMiniplayerTitle.text != title) {
            binding.booklibraryuiMiniplayerTitle.text = title
            binding.booklibraryuiMiniplayerTitle.isSelected = true
        }

        // The icon and playButtonState move together, so the buffering check in
        // onDidClickPlayPause sees the icon actually shown.
        if (stateChanged) {
            if (state.state is State.Playing) {
                playButtonState = PlayButtonState.Playing
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_pause_button)
            } else {
                playButtonState = PlayButtonState.Paused
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_play_button)
            }
        }
        binding.booklibraryuiMiniplayerBuffering.isVisible = state.state is State.Buffering

        when (state) {
            is StateContainer.Audiobook -> {
                updateAudiobookProgress(state.player, keepUpdating)
            }

            is StateContainer.LiveAudio -> {
                updateLiveAudioProgress(state.player, keepUpdating)
            }

            is StateContainer.None -> { /* Nothing to do */ }
        }
    }

    private fun updateAudiobookProgress(player: AudiobookPlayer, keepUpdating: Boolean) {
        val positionInCurrentEntry = player.positionInCurrentTocEntry
        val remaining: Int
        val duration: Int
        val digitIndex: Int
        // A book shows progress over the whole book, e.g. previous entries 600, position 30, total
        // 3600 gives progress 630 of 3600; other kinds show only the current entry, e.g. duration
        // 200 and position 50 give remaining 150 and progress 50 of 200.
        if (player.kind == Kind.BOOK) {
            remaining = player.remainingTocEntriesDuration - positionInCurrentEntry
            duration = player.totalDuration
            digitIndex = player.previousTocEntriesDuration
        } else {
            val entry = player.currentTocEntry
            // Returning here also skips the rescheduling below, so the one-second loop ends.
            if (entry == null) {
                return
            }
            remaining = entry.duration - positionInCurrentEntry
            duration = entry.duration
            digitIndex = 0
        }
        // A negative remaining value hides the time and makes the bar invisible rather than
        // showing a negative count.
        if (remaining >= 0) {
            binding.booklibraryuiMiniplayerRemaining.text = DurationFormatter.formatSeconds(remaining)
            binding.booklibraryuiMiniplayerRemaining.contentDescription = DurationFormatter.accessibilityTotalTimeRemaining(binding.root.context.resources, remaining)
            binding.booklibraryuiMiniplayerRemaining.visibility = View.VISIBLE

            binding.booklibraryuiMiniplayerProgressBar.max = duration
            binding.booklibraryuiMiniplayerProgressBar.progress = digitIndex + positionInCurrentEntry
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.VISIBLE
        } else {
            binding.booklibraryuiMiniplayerRemaining.visibility = View.GONE
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.INVISIBLE
        }
        if (keepUpdating) {
            progressUpdateHandler.removeCallbacksAndMessages(null) // Stop possible growing queue
            // The repost captures this player rather than reading the field, so it keeps polling
            // the same instance until the queue is cleared.
            progressUpdateHandler.postDelayed(1000) { updateAudiobookProgress(player, keepUpdating) }
        }
    }

    private fun updateLiveAudioProgress(
        player: LiveAudioPlayer,
        keepUpdating: Boolean,
    ) {
        val position = player.getPosition()
        val duration = player.duration
        val metadata = player.metadata
        // Remaining time is shown only for non-live content with a known position and duration,
        // while the player reports playing or paused.
        if (
            (metadata == null || !metadata.isLive) &&
            position != null &&
            duration != null &&
            (
                player.playbackState?.state == PlaybackStateCompat.STATE_PLAYING ||
                    player.playbackState?.state == PlaybackStateCompat.STATE_PAUSED
                )
        ) {
            binding.booklibraryuiMiniplayerRemaining.visibility = View.VISIBLE
            // Position and duration are milliseconds here; toInt(SECONDS) truncates, e.g. 95,500
            // ms left becomes 95.
            val remaining = (duration - position)
                .toDuration(DurationUnit.MILLISECONDS)
                .toInt(DurationUnit.SECONDS)
            binding.booklibraryuiMiniplayerRemaining.text = DurationFormatter.formatSeconds(remaining)
            binding.booklibraryuiMiniplayerRemaining.contentDescription = DurationFormatter.accessibilityTotalTimeRemaining(binding.root.context.resources, remaining)

            // The bar works in milliseconds on this path, converted from Long to Int.
            binding.booklibraryuiMiniplayerProgressBar.max = duration.toInt()
            binding.booklibraryuiMiniplayerProgressBar.progress = position.toInt()
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.VISIBLE
        } else {
            binding.booklibraryuiMiniplayerRemaining.visibility = View.GONE
            // Unlike the audiobook path, the bar stays visible here but empty at 0 of 0.
            binding.booklibraryuiMiniplayerProgressBar.max = 0
            binding.booklibraryuiMiniplayerProgressBar.progress = 0
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.VISIBLE
        }
        if (keepUpdating) {
            progressUpdateHandler.removeCallbacksAndMessages(null) // Stop possible growing queue
            progressUpdateHandler.postDelayed(1000) { updateLiveAudioProgress(player, keepUpdating) }
        }
    }

    /**
     * A later Playing update through onPlaybackStateChanged starts the loop again.
     */
    public fun stopUpdating() {
        progressUpdateHandler.removeCallbacksAndMessages(null)
    }

    public fun applyConfiguration(config: Config) {
        val progressContainer = binding.booklibraryuiMiniplayerProgressBarContainer
        // Removing before re-adding lets this be called repeatedly; index 0 places the container
        // before the other children, otherwise it is appended last.
        binding.booklibraryuiMiniplayer.removeView(binding.booklibraryuiMiniplayerProgressBarContainer)
        when (config.progressBarPosition) {
            Config.ProgressBarPosition.TOP -> binding.booklibraryuiMiniplayer.addView(progressContainer, 0)
            Config.ProgressBarPosition.BOTTOM -> binding.booklibraryuiMiniplayer.addView(progressContainer)
        }
    }

    private fun hideMiniplayer() {
        binding.root.isVisible = false
    }

    private fun onDidClickPlayPause() {
        Log.debug { "" }
        // Log.warn returns Unit, so this logs and leaves the method when no player is attached.
        val player = player ?: return Log.warn { "No audiobook player attached." }
        val lastState = lastState
        // A tap while buffering with the pause icon shown pauses the player and redraws with
        // stateChanged true; the state is Buffering, so the play icon is set and no progress loop
        // starts.
        if (lastState?.state is StateContainer.State.Buffering && playButtonState is PlayButtonState.Playing) {
            player.pause()
            updateViews(lastState, true, false)
            return
        }
        when (player) {
            is AudiobookPlayer -> {
                // When the player can start playing, the choice goes through checkPosition instead
                // of toggling directly.
                if (player.canStartPlaying) {
                    checkPosition(player)
                } else {
                    player.togglePlay()
                }
            }

            is LiveAudioPlayer -> {
                player.togglePlay()
            }
        }
    }

    private fun onDidClickClose() {
        Log.debug { "" }
        val player = player ?: return

        // Stops playback first, then asks the gateway to close the miniplayers.
        player.stop()

        audioPlayerGateway?.closeMiniplayers()
    }

    private fun onDidClickMiniplayer() {
        Log.debug { "" }
        val player = player
        if (player is AudiobookPlayer) {
            // An audiobook player without a guid cannot be opened, so the tap is ignored.
            val guid = player.guid ?: return
            audioPlayerGateway?.openAudiobookPlayer(guid)
        } else if (player is LiveAudioPlayer) {
            audioPlayerGateway?.openLiveAudioPlayer()
        }
    }

    private fun checkPosition(player: AudiobookPlayer) {
        // Falls back to a plain toggle when no book library is available or the view's context is
        // not an Activity, which ListeningPositionController.play needs.
        val bookLibrary = bookLibrary ?: return player.togglePlay()
        val activity = binding.root.context as? Activity ?: return player.togglePlay()
        ListeningPositionController(bookLibrary).play(activity, player)
    }
}
