/*
 * Shows a player screen for the shared LiveAudioPlayer instance, and closes itself at once if no
 * instance is set. onCreate inflates the layout, re-renders on every player state event and calls
 * setupUi. setupUi sends button, seek and speed input to the player as actions and hides controls
 * this screen does not use. updateUi turns the player's metadata and playback state into labels,
 * seek bar state and control visibility, then loads the cover, which CoverInfo caches so the same
 * metadata is not drawn twice. Error alerts are subscribed only between onResume and onPause.
 */
package fi.selbenix.booklibraryui.liveaudio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.iterator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.ActivityDragDismissHandler
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudioSeekBarController
import fi.selbenix.booklibraryui.audiobooks.CoverImageFile
import fi.selbenix.booklibraryui.audiobooks.PlaybackSpeed
import fi.selbenix.booklibraryui.audiobooks.SpeedSelectionPresenter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.booklibraryui.sharedaudio.adjustPlaybackButtonStates
import fi.selbenix.booklibraryui.sharedaudio.setCoverImages
import fi.selbenix.booklibraryui.sharedaudio.updateSpeedButton
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.getSystemBarInsets
import fi.selbenix.common.utils.ActivityForcedPortraitControl
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LiveAudioPlayerActivity : AppCompatActivity() {
    private lateinit var player: LiveAudioPlayer
    private lateinit var binding: ActivityAudiobookPlayerBinding
    private lateinit var dragDismissHandler: ActivityDragDismissHandler

    private val coverImageStore = Provider.coverImageStore
    /**
     * Null until a cover has been set. It pairs the metadata with the file drawn for it, so
     * updateCover can skip a reload.
     */
    private var coverInfo: CoverInfo? = null

    private lateinit var seekBarController: AudioSeekBarController
    private var speedSelectionPresenter: SpeedSelectionPresenter? = null

    /**
     * Holds the error subscription. onResume adds it, onPause clears it and onDestroy disposes the
     * bag.
     */
    private val disposeBag = CompositeDisposable()

    private val colorProvider = ColorProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityForcedPortraitControl.onCreate(this)

        val inflater = LayoutInflater.from(this)
        val binding = ActivityAudiobookPlayerBinding.inflate(inflater)
        setContentView(binding.root)
        this.binding = binding

        // If no player is configured, the method returns before the lateinit player is assigned
        // and before setupUi runs. No listeners are wired in that case.
        val player = LiveAudioPlayer.instance
        if (player == null) {
            Log.error { "Player is not configured" }
            finish()
            return
        }
        this.player = player
        // This runs in lifecycleScope, so every state event calls updateUi until the activity is
        // destroyed, including while it is paused.
        player.stateEvents.onEach {
            updateUi()
        }.launchIn(lifecycleScope)

        dragDismissHandler = ActivityDragDismissHandler(this, binding.root)

        setupUi()

    }

    private fun setupUi() {
        binding.audiobooksCloseButton.setOnClickListener {
            finish()
        }

        binding.audiobooksPlayPauseButton.setOnClickListener {
            player.togglePlay()
        }

        binding.audiobooksRewindButton.setOnClickListener {
            player.runAction(LiveAudioPlayer.Action.SkipBackward)
        }

        binding.audiobooksForwardButton.setOnClickListener {
            player.runAction(LiveAudioPlayer.Action.SkipForward)
        }

        seekBarController = AudioSeekBarController(
            binding.audiobooksPositionSeekBar,
            binding.audiobooksLiveIndicator,
            object : AudioSeekBarController.SeekListener {
                // The seek bar reports an Int position. It is widened to the Long that SeekTo
                // takes, so 90000 becomes SeekTo(90000L).
                override fun onSeek(position: Int) =
                    player.runAction(LiveAudioPlayer.Action.SeekTo(position.toLong()))
            },
            AudioSeekBarController.TotalProgressListener.dummyListener(),
            binding.audiobooksSeekBarPositionLabel,
            binding.audiobooksSeekBarRemainingLabel,
            binding.audiobooksSeekBarTotalTimeRemainingLabel,
            { player.playbackState },
        )

        setSpeedButtonLabels()

        // The presenter calls back with the chosen speed. onSpeedSelected then passes that speed
        // to the player and refreshes the labels.
        speedSelectionPresenter = SpeedSelectionPresenter(LayoutInflater.from(this)) {
            onSpeedSelected(it)
        }
        binding.audiobooksSpeedButton.setOnClickListener {
            speedSelectionPresenter?.openSpeedSelectionDialog(this, player.playbackSpeed)
        }

        // A live stream has no chapters, tracks, sleep timer, shuffle or repeat, so these controls
        // are hidden once here. updateUi never shows them again.
        binding.audiobooksTocButton.visibility = View.GONE
        binding.audiobooksSleepTimerIconButton.visibility = View.GONE
        binding.audiobooksSkipPreviousButton.visibility = View.GONE
        binding.audiobooksSkipNextButton.visibility = View.GONE
        binding.audiobooksShuffleIconButton.visibility = View.GONE
        binding.audiobooksRepeatIconButton.visibility = View.GONE
        binding.audiobooksDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Only the top and bottom padding follow the system bar insets, and the left and right
        // padding are kept. For example, insets with top 24 and bottom 48 give the padding (left,
        // 24, right, 48).
        getSystemBarInsets(
            binding.root,
            false
        ) { _, rect ->
            binding.container.setPadding(
                binding.container.paddingLeft,
                rect.top,
                binding.container.paddingRight,
                rect.bottom
            )
        }

    }

    private fun onSpeedSelected(speed: PlaybackSpeed) {
        // The labels are refreshed from player.playbackSpeed after the action is sent, not from
        // the chosen value.
        player.runAction(LiveAudioPlayer.Action.SetPlaybackSpeed(speed))
        setSpeedButtonLabels()
    }

    private fun setSpeedButtonLabels() {
        updateSpeedButton(binding, resources, player.playbackSpeed, colorProvider)
    }

    private fun onPlayerError(error: LiveAudioPlayer.Error) {
        showErrorAlert(error)
    }

    private fun showErrorAlert(error: LiveAudioPlayer.Error) {
        val title = getString(R.string.audiobooks_alert_playback_error_title)
        // The exception class and text are added after a blank line, for example
        // "<message>\n\n(IOException: timeout)".
        val message =
            getString(R.string.audiobooks_alert_playback_error_message) + "\n\n(${error.exceptionClassName}: ${error.message})"

        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
        // The listener is empty, so the dialog is only dismissed.
        builder.setPositiveButton(getString(R.string.ok)) { _, _ -> }
        builder.create().show()
    }

    private fun updateUi() {
        // Without metadata the previous UI is left as it is until a later state event brings some. What plays on
        // the stream now, where the service knows it, takes the title.
        val metadata = player.metadata?.showing(player.playbackState?.let { LiveAudioPlayerKt.getNowPlaying(it) }) ?: return

        binding.audiobooksAuthorLabel.text = metadata.subtitle
        binding.audiobooksBookTitleLabel.text = metadata.title
        // Seeking, skipping and speed are offered only for non-live metadata. Every call sets all
        // three controls, so switching between live and recorded content updates them both ways.
        if (metadata.isLive) {
            binding.audiobooksSpeedButton.visibility = View.GONE
            binding.audiobooksRewindButton.visibility = View.GONE
            binding.audiobooksForwardButton.visibility = View.GONE
        } else {
            binding.audiobooksSpeedButton.visibility = View.VISIBLE
            binding.audiobooksRewindButton.visibility = View.VISIBLE
            binding.audiobooksForwardButton.visibility = View.VISIBLE
        }

        // Every child of the controls container gets the same minimum width on each update,
        // whether the content is live or not.
        val minimumWidth =
            resources.getDimension(R.dimen.audiobooksPlayControlsMinWidthWithSkipButtons)
                .toInt()
        for (view in binding.audiobooksPlayControlsContainer) {
            view.minimumWidth = minimumWidth
        }

        // With no playback state yet, the seek bar keeps its previous values. Only the
        // indeterminate flag below is updated.
        player.playbackState?.let {
            seekBarController.playbackStateChanged(it, player.duration)
        }

        // Live metadata makes the seek bar indeterminate, because there is no fixed end to show
        // progress against.
        seekBarController.isIndeterminate = metadata.isLive

        binding.audiobooksMainTitleLabel.visibility = View.VISIBLE
        binding.audiobooksMainTitleLabel.text = metadata.title

        if (metadata.subtitle != null) {
            binding.audiobooksSubtitleLabel.visibility = View.VISIBLE
            binding.audiobooksSubtitleLabel.text = metadata.subtitle
        } else {
            binding.audiobooksSubtitleLabel.visibility = View.GONE
        }

        // A null state is passed on as it is when there is no playback state.
        adjustPlaybackButtonStates(binding, player.playbackState?.state)

        updateCover()
    }

    private fun updateCover() {
        // This runs as a coroutine, so the cover is loaded without blocking updateUi. The metadata
        // is read again inside the coroutine, so the check uses the latest value.
        lifecycleScope.launchWithOuterScope {
            val metadata = player.metadata ?: return@launchWithOuterScope
            // The check uses data class equality. Unchanged metadata keeps the drawn cover, and
            // any changed field, not just the artwork URL, triggers a redraw.
            if (metadata == coverInfo?.metadata) {
                return@launchWithOuterScope
            }

            // If the store has no value yet, the method returns without a cover. A later updateUi
            // call tries again.
            val store = coverImageStore.valueOrNull() ?: return@launchWithOuterScope
            val artworkUrl = metadata.coverArtUrl
            val currentCover = coverInfo?.coverImageFile
            val cover = binding.setCoverImages(store, artworkUrl, null, currentCover)
            // coverInfo is replaced only when a cover was set. A null result leaves the old
            // pairing, so the same metadata is tried again on the next update.
            if (cover != null) {
                coverInfo = CoverInfo(metadata, cover)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposeBag.dispose()
    }

    override fun onPause() {
        super.onPause()
        // The subscription is dropped when the activity is paused, so error alerts appear only
        // while it is in the foreground.
        disposeBag.clear()
    }

    override fun onResume() {
        super.onResume()
        // A new subscription is made on each resume, to match the clear in onPause. updateUi then
        // catches up on any state that changed while the activity was not showing.
        player.errors.subscribeBy(onNext = ::onPlayerError).disposeIn(disposeBag)
        updateUi()
    }

    data class CoverInfo(val metadata: LiveAudioMetadata, val coverImageFile: CoverImageFile)
}
