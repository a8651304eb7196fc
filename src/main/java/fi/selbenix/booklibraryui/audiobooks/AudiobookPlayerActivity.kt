/*
 * Runs the full-screen player for one audiobook or music item. onCreate looks up the item by the
 * "guid" intent extra, gets an AudiobookPlayer from the library and registers a listener; every
 * later player event reaches the views through that listener. The controls, seek bar, TOC drawer
 * and presenters are built in setupUi, which needs a Toc. Across recreation only the latest stored
 * position, shuffle and repeat are saved, and a restored instance does not ask for playback to
 * start. If any start check fails, isInvalidStartState is set and the activity finishes; the
 * lifecycle methods check that flag before they touch audiobookPlayer.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.forEach
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope

import fi.selbenix.booklibraryui.ActivityDragDismissHandler
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.PlaybackConnectionMonitor.ErrorReason
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.booklibraryui.sharedaudio.adjustPlaybackButtonStates
import fi.selbenix.booklibraryui.sharedaudio.setCoverImages
import fi.selbenix.booklibraryui.sharedaudio.updateSpeedButton
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.setTintColorFromInt
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.ActivityForcedPortraitControl
import fi.selbenix.rxjava.disposables.CompositeDisposable

/**
 * Implements SeekListener so that AudioSeekBarController can hand user seeks back to onSeek, which
 * forwards them to the player.
 */
class AudiobookPlayerActivity : AppCompatActivity(), AudioSeekBarController.SeekListener {
    private val colorProvider = ColorProvider
    /**
     * Read with valueOrNull when a cover is set; while no store is available, cover updates are
     * skipped.
     */
    private val coverImageStore: ProviderSingleWrapper<CoverImageStore> = Provider.coverImageStore

    /**
     * Assigned in onCreate only after the guid, library, audiobook and player checks pass, so it
     * stays unset after an earlier failure.
     */
    private lateinit var audiobookPlayer: AudiobookPlayer
    /**
     * Holds the color-update subscription made in setupUi and is disposed in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    private lateinit var binding: ActivityAudiobookPlayerBinding
    /**
     * Passed back as oldCoverFile on the next cover update and replaced by that call's result.
     */
    private var latestCoverImageFile: CoverImageFile? = null
    /**
     * True only when no saved state was restored, and passed to prepareForPlayback on every
     * onResume.
     */
    private var shouldStartPlaybackInOnResume: Boolean = false
    /**
     * When null, the play button toggles playback directly instead of going through this
     * controller.
     */
    private var syncedAudioPositionController: SyncedAudioPositionController? = null
    private var audioSeekBarController: AudioSeekBarController? = null
    private var isInvalidStartState: Boolean = false
    private var dragDismissHandler: ActivityDragDismissHandler? = null

    /**
     * These three stay null until setupUi runs, so listener callbacks that arrive before a Toc is
     * known do nothing through the safe calls.
     */
    private var tocViewManager: TocViewManager? = null
    private var speedSelectionPresenter: SpeedSelectionPresenter? = null
    private var sleepTimerPresenter: SleepTimerPresenter? = null

    /** The latest position received via [AudiobookPlayer.Listener.onPositionStored]. */
    private var latestStoredPosition: Position? = null

    /**
     * Added to the player in onCreate and removed in onDestroy, but only when the start was valid.
     */
    private val audiobookPlayerListener =
        object : AudiobookPlayer.Listener {
            override fun onMetadataChanged(compat: MediaMetadataCompat?) {
                Log.debug { compat.toString() }
                // Metadata carries the track duration that the seek bar uses, and the current
                // entry's cover URL may change, so both views are refreshed.
                updateSeekBarAndProgressBar()
                updateCover()
            }

            override fun onTocEntry(entry: TocEntry?) {
                tocViewManager?.selectEntry(entry)
            }

            override fun onTocUpdated(toc: Toc) {
                tocViewManager?.setToc(toc)
                // The shuffle icon is refreshed here and in setupUi, not when the shuffle button
                // is tapped.
                updateShuffleButton()
            }

            override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {
                Log.verbose { compat.toString() }
                // A null compat passes a null state on to adjustPlaybackButtonStates.
                adjustPlaybackButtonStates(binding, compat?.state)
                updateSeekBarAndProgressBar()
                // The repeat icon follows the player's repeat mode and is refreshed on each state
                // change, including after a tap on the repeat button.
                updateRepeatButton()
            }

            override fun onPresentationMetadataReceived(toc: Toc) {
                // setupUi runs from here and also from onCreate when a Toc is already present;
                // each run creates new controllers and presenters and replaces the earlier ones.
                setupUi(toc)
            }

            override fun onPositionStored(position: Position) {
                // Only recorded here; onSaveInstanceState writes it out so a recreated activity
                // starts from it.
                latestStoredPosition = position
            }

            override fun onPlayerInvalidated() {
                finish()
            }

            override fun onConnectionUpdate(
                isConnectionAvailable: Boolean,
                reason: ErrorReason?
            ) {
                Log.debug { "Connection available: $isConnectionAvailable, reason: $reason" }
                updateConnectionWarning(isConnectionAvailable, reason)
            }

            override fun onSleepTimerUpdated(remainingTime: Long?) {
                sleepTimerPresenter?.updateSleepTimer(remainingTime)
            }

            override fun onUserVisibleError(error: AudiobookPlayerError) {
                // Both the title and the message are chosen by the same sealed error type, so a
                // new subtype has to be added to both when expressions.
                val dialogTitle: String = when (error) {
                    is AudiobookPlayerError.General -> getString(R.string.audiobooks_alert_playback_error_title)
                    is AudiobookPlayerError.Entitlements -> getString(R.string.audiobooks_alert_entitlements_error_title)
                }
                val dialogMessage: String = when (error) {
                    is AudiobookPlayerError.General -> getString(R.string.audiobooks_alert_playback_error_message)
                    is AudiobookPlayerError.Entitlements -> getString(R.string.audiobooks_alert_entitlements_error_message)
                }

                // The raw exception message follows the localized text after a blank line, in
                // parentheses, for example "<message>\n\n(timeout)".
                val message = dialogMessage + "\n\n(" + error.exceptionMessage + ")"
                with(AlertDialog.Builder(this@AudiobookPlayerActivity)) {
                    setTitle(dialogTitle)
                    setMessage(message)
                    // The OK button has an empty handler and only closes the dialog.
                    setPositiveButton(getString(R.string.ok)) { _, _ -> }
                    create().show()
                }
            }
        }

    /**
     * Forwards the seek bar's remaining-time figures to the TOC header.
     */
    private val totalProgressListener: AudioSeekBarController.TotalProgressListener =
        object : AudioSeekBarController.TotalProgressListener {
            override fun onUpdate(remainingSeconds: Int, totalRemainingSeconds: Int) {
                tocViewManager?.updateProgressHeader(remainingSeconds, totalRemainingSeconds)
            }
        }

    /**
     * Runs in lifecycleScope. When no cover store is available it returns and leaves
     * latestCoverImageFile as it was. The current entry's cover URL and the Toc's URL are both
     * passed to setCoverImages, which picks the image.
     */
    private fun setCoverImagesFromToc(toc: Toc) {
        lifecycleScope.launchWithOuterScope {
            val imageStoreValue = coverImageStore.valueOrNull() ?: return@launchWithOuterScope
            latestCoverImageFile = binding.setCoverImages(
                imageStore = imageStoreValue,
                urlFromTocEntry = audiobookPlayer.currentTocEntry?.coverImageUrl,
                urlFromToc = toc.coverImageUrl,
                oldCoverFile = latestCoverImageFile,
            )
        }
    }

    private fun setupUi(toc: Toc) {
        with(binding) {
            audiobooksCloseButton.setOnClickListener { finish() }

            setCoverImagesFromToc(toc)

            audiobooksAuthorLabel.text = toc.info.author
            audiobooksBookTitleLabel.text = toc.info.title

            // The playback state is read through a lambda, so the controller always sees the
            // player's current state rather than a copy taken here.
            audioSeekBarController =
                AudioSeekBarController(
                    seekBar = audiobooksPositionSeekBar,
                    liveIndicator = audiobooksLiveIndicator,
                    listener = this@AudiobookPlayerActivity,
                    totalProgressListener = totalProgressListener,
                    positionLabel = audiobooksSeekBarPositionLabel,
                    remainingLabel = audiobooksSeekBarRemainingLabel,
                    totalRemainingLabel = audiobooksSeekBarTotalTimeRemainingLabel,
                    playbackStateProvider = { audiobookPlayer.playbackState }
                )

            // Speed control is offered only for audiobooks. After a speed is picked, it is applied
            // to the player first and the labels are redrawn afterwards, so they show the new
            // speed.
            if (!isPlayingMusic) {
                audiobooksSpeedButton.isVisible = true
                setSpeedButtonLabels()
                speedSelectionPresenter = SpeedSelectionPresenter(
                    inflater = LayoutInflater.from(this@AudiobookPlayerActivity)
                ) { speed ->
                    audiobookPlayer.setPlaybackSpeed(speed)
                    setSpeedButtonLabels()
                }
                audiobooksSpeedButton.setOnClickListener {
                    speedSelectionPresenter?.openSpeedSelectionDialog(
                        this@AudiobookPlayerActivity,
                        audiobookPlayer.playbackSpeed
                    )
                }
            } else {
                audiobooksSpeedButton.isVisible = false
            }

            // Tapping the entry that is already current is ignored for audiobooks; for music the
            // entry is selected again even when it matches.
            tocViewManager =
                TocViewManager(
                    binding = binding,
                    onEntryClick = { tocEntry ->
                        Log.debug("Selected TOC entry: $tocEntry")
                        val match = tocEntry == audiobookPlayer.currentTocEntry
                        if (isPlayingMusic || !match) {
                            audiobookPlayer.selectTocEntry(tocEntry)
                        }
                    }
                )
            audiobookPlayer.toc?.let {
                tocViewManager?.setToc(it)
            }

            // The TOC button is hidden only when the resource flag is set and the Toc has exactly
            // one entry; with zero or several entries it is shown.
            if (hideTocIfOnlyOneTrack && toc.entries.size == 1) {
                audiobooksTocButton.isVisible = false
            } else {
                audiobooksTocButton.isVisible = true
                audiobooksTocButton.setOnClickListener {
                    if (tocViewManager?.isDrawerOpen() == true) {
                        tocViewManager?.closeDrawer()
                    } else {
                        tocViewManager?.openDrawer(audiobookPlayer.currentTocEntry)
                    }
                }
            }

            // When canStartPlaying is true, the tap goes through checkPosition, which may hand off
            // to the synced-position controller; otherwise it plain toggles.
            audiobooksPlayPauseButton.setOnClickListener {
                if (audiobookPlayer.canStartPlaying) {
                    checkPosition()
                } else {
                    audiobookPlayer.togglePlay()
                }
            }
            audiobooksRewindButton.setOnClickListener {
                audiobookPlayer.rewind()
            }
            audiobooksForwardButton.setOnClickListener {
                audiobookPlayer.fastForward()
            }
            audiobooksSkipPreviousButton.setOnClickListener {
                audiobookPlayer.skipToPrevious()
            }
            audiobooksSkipNextButton.setOnClickListener {
                audiobookPlayer.skipToNext()
            }
            audiobooksShuffleIconButton.setOnClickListener {
                // Only the player's flag changes here; the icon catches up when the player reports
                // onTocUpdated.
                audiobookPlayer.isShuffled = !audiobookPlayer.isShuffled
            }
            updateShuffleButton()

            audiobooksRepeatIconButton.setOnClickListener {
                // Steps to the next repeat mode; the icon updates on the following playback-state
                // change.
                audiobookPlayer.setRepeatMode(audiobookPlayer.repeatMode.nextMode())
            }
            updateRepeatButton()

            // The selection lambda gets null when the timer is cancelled and a delay in
            // milliseconds when it is set.
            sleepTimerPresenter = SleepTimerPresenter(
                layoutInflater = LayoutInflater.from(this@AudiobookPlayerActivity),
                sleepTimerButton = audiobooksSleepTimerIconButton,
                selection = { delayMilliseconds ->
                    handleSleepTimerChange(delayMilliseconds)
                }
            ).apply {
                updateColors()
            }

            audiobooksSleepTimerIconButton.setOnClickListener {
                sleepTimerPresenter?.openSleepTimerDialog(this@AudiobookPlayerActivity)
            }

            // Music shows skip, shuffle and repeat but not rewind or forward. Audiobooks show
            // rewind and forward, and show skip only when the Toc has more than one entry. The
            // wider minimum width is used only for an audiobook with skip buttons.
            if (isPlayingMusic) {
                audiobooksRewindButton.isVisible = false
                audiobooksForwardButton.isVisible = false
                audiobooksSkipPreviousButton.isVisible = true
                audiobooksSkipNextButton.isVisible = true
                audiobooksShuffleIconButton.isVisible = true
                audiobooksRepeatIconButton.isVisible = true
                adjustPlayControls(false)
            } else {
                audiobooksRewindButton.isVisible = true
                audiobooksForwardButton.isVisible = true
                audiobooksShuffleIconButton.isVisible = false
                audiobooksRepeatIconButton.isVisible = false
                if (toc.entries.size > 1) {
                    audiobooksSkipPreviousButton.isVisible = true
                    audiobooksSkipNextButton.isVisible = true
                    adjustPlayControls(true)
                } else {
                    audiobooksSkipPreviousButton.isVisible = false
                    audiobooksSkipNextButton.isVisible = false
                    adjustPlayControls(false)
                }
            }

            // When app colors change, only the sleep timer button is recolored here; the
            // subscription ends when disposeBag is disposed in onDestroy.
            colorProvider.colorsUpdated
                .subscribeBy {
                    sleepTimerPresenter?.updateColors()
                }
                .disposeIn(disposeBag)

            // Top and bottom insets go to the container padding, the top inset to the TOC header
            // margin and the bottom inset to the TOC list padding. The insets are returned
            // unchanged, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
                val insets = windowInsets.getInsets(519)
                with(container) {
                    updatePadding(top = insets.top, bottom = insets.bottom)
                }
                with(audiobooksTocHeader) {
                    updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        topMargin = insets.top
                    }
                }
                with(audiobooksTocView) {
                    updatePadding(bottom = insets.bottom)
                }
                windowInsets
            }
        }
    }

    private fun setSpeedButtonLabels() {
        updateSpeedButton(
            binding,
            resources,
            audiobookPlayer.playbackSpeed,
            colorProvider
        )
    }

    /**
     * Gives every direct child of the play-controls container the same minimum width, taken from
     * one of two dimension resources.
     */
    private fun adjustPlayControls(hasSkipButtons: Boolean) = with(binding) {
        val minimumWidth = if (hasSkipButtons) {
            resources.getDimension(R.dimen.audiobooksPlayControlsMinWidthWithSkipButtons).toInt()
        } else {
            resources.getDimension(R.dimen.audiobooksPlayControlsMinWidthDefault).toInt()
        }
        audiobooksPlayControlsContainer.forEach { it.minimumWidth = minimumWidth }
    }

    /**
     * Read from resources on each access, so a configuration-specific value applies.
     */
    private val hideTocIfOnlyOneTrack: Boolean
        get() = resources.getBoolean(R.bool.audiobooks_hide_toc_if_only_one_track)

    private val hideTrackTitleIfOnlyTrack: Boolean
        get() = resources.getBoolean(R.bool.audiobooks_hide_track_title_if_only_track)

    /**
     * Without a synced-position controller this is the same as a plain toggle.
     */
    private fun checkPosition() {
        val controller = syncedAudioPositionController
        if (controller == null) {
            audiobookPlayer.togglePlay()
            return
        }
        controller.play(
            activity = this@AudiobookPlayerActivity,
            audiobookPlayer = audiobookPlayer
        )
    }

    private val isPlayingMusic: Boolean
        get() = audiobookPlayer.kind == Kind.MUSIC

    /**
     * ENTITLEMENTS, OTHER and a null reason all show the same general error text.
     */
    private fun updateConnectionWarning(
        isConnectionAvailable: Boolean,
        reason: ErrorReason?
    ) = with(binding) {
        if (isConnectionAvailable) {
            audiobooksNoConnectionContainer.visibility = View.GONE
        } else {
            val reasonTextId = when (reason) {
                ErrorReason.NO_NETWORK -> R.string.audiobooksNoConnection
                ErrorReason.NETWORK_ERROR -> R.string.audiobooksNetworkError
                ErrorReason.ENTITLEMENTS, ErrorReason.OTHER, null -> R.string.audiobooksOtherError
            }
            audiobooksNoConnectionLabel.text = getString(reasonTextId)
            audiobooksNoConnectionContainer.visibility = View.VISIBLE
        }
    }

    private fun updateCover() {
        // Does nothing while the player has no Toc.
        setCoverImagesFromToc(audiobookPlayer.toc ?: return)
    }

    /**
     * The content description names the next mode, the one a tap would switch to, while the tint
     * and icon show the current mode: Off uses the main tint, All uses the accent color, and One
     * uses the accent color with the repeat-one icon.
     */
    private fun updateRepeatButton() {
        val currentRepeatMode = audiobookPlayer.repeatMode
        val newRepeatMode = currentRepeatMode.nextMode()

        with(binding.audiobooksRepeatIconButton) {
            contentDescription = getString(newRepeatMode.stringId())
            when (currentRepeatMode) {
                RepeatMode.Off -> {
                    setTintColorFromInt(colorProvider.playerMainTintColor)
                    setImageResource(R.drawable.audiobooks_repeat)
                }
                RepeatMode.All -> {
                    setTintColorFromInt(colorProvider.accentColor)
                    setImageResource(R.drawable.audiobooks_repeat)
                }
                RepeatMode.One -> {
                    setTintColorFromInt(colorProvider.accentColor)
                    setImageResource(R.drawable.audiobooks_repeat_one)
                }
            }
        }
    }

    override fun onSeek(position: Int) {
        // Widens the seek bar's Int position to the Long that seekTo takes.
        audiobookPlayer.seekTo(position.toLong())
    }

    private fun updateSeekBarAndProgressBar() {
        val stateCompat = audiobookPlayer.playbackState
        // A missing metadata object or duration gives 0, which is passed on as the new duration.
        val duration = audiobookPlayer.mediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        audioSeekBarController?.playbackStateChanged(
            state = stateCompat,
            newDuration = duration,
            previousTocEntriesDuration = audiobookPlayer.previousTocEntriesDuration,
            remainingTocEntriesDuration = audiobookPlayer.remainingTocEntriesDuration
        )
        val currentTocEntry = audiobookPlayer.currentTocEntry
        tocViewManager?.updateProgress(stateCompat, currentTocEntry)
        // Hides the title only when there is exactly one entry, its title equals the book title
        // and the resource flag is set. Otherwise the title is shown whenever both a title and an
        // index exist.
        val singleTocEntry = audiobookPlayer.toc?.entries?.size == 1
        val isSingleTitle = currentTocEntry?.title == audiobookPlayer.toc?.info?.title
        if (singleTocEntry && isSingleTitle && hideTrackTitleIfOnlyTrack) {
            with(binding) {
                hideTrackTitle()
            }
            return
        }
        val shownSuccessfully = with(binding) {
            val title = currentTocEntry?.title?.ifNotNullOrBlank()
            val index = currentTocEntry?.originalTrackIndex?.toInt()
            if (title != null && index != null) {
                audiobooksMainTitleLabel.text =
                    if (audiobookPlayer.kind == Kind.MUSIC) {
                        // For music the title is prefixed with a one-based track number:
                        // originalTrackIndex 0 shows as track 1.
                        resources.getString(R.string.audiobooksTrackTitle, index + 1, title)
                    } else {
                        title
                    }
                audiobooksMainTitleLabel.isVisible = true
                true
            } else {
                false
            }
        }
        if (!shownSuccessfully) {
            with(binding) {
                hideTrackTitle()
            }
        }
    }

    private fun updateShuffleButton() {
        val shuffleEnabled = audiobookPlayer.isShuffled

        with(binding.audiobooksShuffleIconButton) {
            if (shuffleEnabled) {
                contentDescription = getString(R.string.audiobooksShuffleDisable)
                setTintColorFromInt(colorProvider.accentColor)
            } else {
                contentDescription = getString(R.string.audiobooksShuffleEnable)
                setTintColorFromInt(colorProvider.playerMainTintColor)
            }
        }
    }

    /**
     * Uses invisible rather than gone, so the label keeps its place in the layout.
     */
    private fun ActivityAudiobookPlayerBinding.hideTrackTitle() {
        audiobooksMainTitleLabel.isInvisible = true
    }

    /**
     * The deprecated, untyped Bundle and Intent getters are still called on versions before
     * Tiramisu.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityForcedPortraitControl.onCreate(this)

        // The layout is set before the start checks, so an early finish still has a content view.
        val binding = ActivityAudiobookPlayerBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        this.binding = binding

        // Each failed check below logs, sets isInvalidStartState, finishes and returns.
        val guidString = intent.getStringExtra("guid")
        if (guidString == null) {
            showInvalidStartStateError("No guid in intent")
            return
        }
        val guid = Guid.newGuid(guidString)
        if (guid == null) {
            showInvalidStartStateError("Invalid guid: $guidString")
            return
        }

        val audiobookLibrary = Provider.audiobookLibrary.get()
        val audiobook = audiobookLibrary?.audiobook(guid)
        if (audiobookLibrary == null || audiobook == null) {
            showInvalidStartStateError(
                errorMessage = "Could not get audiobook with guid: $guid"
            )
            return
        }

        // Saved instance state takes precedence over the intent extra
        val startInfo = if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(audioStartInfoKey, PlaybackStartInfo::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(audioStartInfoKey) as? PlaybackStartInfo
            }
        } else {
            null
        }
        latestStoredPosition = startInfo?.position
        shouldStartPlaybackInOnResume = startInfo == null
        // The intent's start info is read only when the saved state supplied none.
        val intentStartInfo = startInfo ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(audioStartInfoKey, PlaybackStartInfo::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(audioStartInfoKey) as? PlaybackStartInfo
        }

        val metadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("metadata", PlaybackMetadata::class.java)
        } else {
            intent.getSerializableExtra("metadata") as? PlaybackMetadata
        }

        // A null player is reported with the "No metadata in intent" message.
        val audiobookPlayer =
            audiobookLibrary.audiobookPlayer(audiobook, intentStartInfo, metadata)
        if (audiobookPlayer == null) {
            showInvalidStartStateError("No metadata in intent")
            return
        }
        this.audiobookPlayer = audiobookPlayer
        // Here the player is already assigned, but the flag still marks the start as invalid; the
        // listener has not been added yet, so onDestroy skips removing it.
        if (audiobookPlayer.invalidated) {
            showInvalidStartStateError("Player has been invalidated for audiobook with guid: $guid")
            return
        }

        syncedAudioPositionController = audiobookLibrary.syncedAudioPositionController

        // The listener is added first. When a Toc already exists, the UI is built and the current
        // metadata and state are fed through the listener once, so the views match the player
        // without waiting for the next event.
        audiobookPlayer.addListener(audiobookPlayerListener)
        audiobookPlayer.toc?.let { toc ->
            setupUi(toc)
            audiobookPlayerListener.onMetadataChanged(audiobookPlayer.mediaMetadata)
            audiobookPlayerListener.onPlaybackStateChanged(audiobookPlayer.playbackState)
        }

        dragDismissHandler = ActivityDragDismissHandler(this, binding.root)
    }

    /**
     * Setting the flag before finish makes onResume, onSaveInstanceState and onDestroy skip their
     * player calls.
     */
    private fun showInvalidStartStateError(errorMessage: String) {
        Log.error { errorMessage }
        isInvalidStartState = true
        finish()
    }

    override fun onDestroy() {
        if (!isInvalidStartState) {
            audiobookPlayer.removeListener(audiobookPlayerListener)
        }
        // tocViewManager may be null when setupUi never ran; the safe call then skips it.
        tocViewManager?.onDestroy()
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (isInvalidStartState) return

        // Volume keys adjust the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Called on every resume. After a restore, shouldStartPlaybackInOnResume is false, so
        // playback is not asked to start.
        audiobookPlayer.prepareForPlayback(shouldStartPlaybackInOnResume)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (!isInvalidStartState) {
            val isShuffled = audiobookPlayer.isShuffled
            val repeatMode = audiobookPlayer.repeatMode
            // The saved position may be null when no onPositionStored event has arrived yet.
            outState.putParcelable(
                audioStartInfoKey,
                PlaybackStartInfo(
                    latestStoredPosition,
                    isShuffled,
                    repeatMode
                )
            )
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * A null delay cancels the timer; either way the value goes straight to the player after
     * logging.
     */
    private fun handleSleepTimerChange(delayMilliseconds: Long?) {
        if (delayMilliseconds != null) {
            Log.debug { sleepTimerSetMessage(delayMilliseconds) }
        } else {
            Log.debug { sleepTimerCancelledMessage() }
        }
        audiobookPlayer.setSleepTimer(delayMilliseconds)
    }
}

private fun sleepTimerCancelledMessage() =
    "sleep timer cancelled"

private fun sleepTimerSetMessage(delayMilliseconds: Long) =
    "sleep timer set to $delayMilliseconds milliseconds"

/**
 * Used as the key both for the intent's start info and for the saved instance state bundle.
 */
private const val audioStartInfoKey = "audio_start_info_key"
