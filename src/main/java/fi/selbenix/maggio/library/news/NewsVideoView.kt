/*
 * Shows one video in a scrolling news list and decides, or lets a coordinator decide, when it
 * plays. Scroll, container, window-attach, activity and app-foreground events all feed
 * forwardVisibilityState, which either plays or pauses the player itself or, when a coordinator is
 * present, only reports the change and shows the play button. Playback errors walk a chain of
 * fallback images through FallbackImagesManager, switching the view between video and image mode.
 * Volume changes go through the audio focus manager, and losing focus mutes the video. loadVideo
 * prepares new media, recycle resets the view for reuse, and release frees the player at the end.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.view.Gravity
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Player.Commands
import androidx.media3.common.Player.Events
import androidx.media3.common.Player.PositionInfo
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import coil3.ImageLoader
import coil3.request.Disposable
import coil3.request.bitmapConfig
import coil3.request.target

import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.appconfig.n3k.VideoNode
import fi.selbenix.common.audio.AudioPlayerFocusManager
import fi.selbenix.common.extensions.buildAndEnqueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.DisplayItem.FallbackImage
import fi.selbenix.maggio.library.util.BlurHashDecoder
import fi.selbenix.n3kshared.R
import fi.selbenix.rxjava.Single

import java.net.URL

/**
 * Video tile for the news feed. It autoplays muted only while on screen, shows a play button when
 * autoplay is off, and falls back to a chain of images when playback fails. A view built with a
 * [NewsVideoPlaybackCoordinator] leaves the choice of which videos play, and which one is audible,
 * to that coordinator.
 */
class NewsVideoView private constructor(
    context: Context,
    private val withImageLoader: ((ImageLoader) -> Unit) -> Unit,
    private val coordinator: NewsVideoPlaybackCoordinator?,
) : FrameLayout(context), ViewTreeObserver.OnScrollChangedListener, Player.Listener, ContainerVisibilityAwareView,
    AudioPlayerFocusManager.Listener {

    /**
     * With this constructor there is no coordinator, so the view plays and pauses itself; every
     * image load subscribes to the Single again and runs once it delivers a loader.
     */
    constructor(context: Context, imageLoader: Single<ImageLoader>) :
        this(context, { use -> imageLoader.subscribeBy { use(it) }; Unit }, null)

    /**
     * The lazy loader is resolved on the first fallback image load, and the coordinator takes over
     * the play and pause decisions.
     */
    constructor(context: Context, imageLoader: Lazy<ImageLoader>, coordinator: NewsVideoPlaybackCoordinator) :
        this(context, { use -> use(imageLoader.value) }, coordinator)

    private val playerView = PlayerView(context)
    /**
     * Each view owns its player; only release() frees it, while cancel() and recycle() keep it for
     * reuse.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()
    private var fallbackImagesManager: FallbackImagesManager? = null
    private val audioFocusManager = AudioPlayerFocusManager(context, this)
    /**
     * Stays hidden until setMode(Mode.Image) swaps it in place of the player view.
     */
    @VisibleForTesting internal val fallbackImageView = ImageView(context).apply {
        visibility = GONE
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val customPlayButton = ImageButton(context).apply {
        setImageDrawable(AppCompatResources.getDrawable(context, android.R.drawable.ic_media_play))
        layoutParams =
            FrameLayout.LayoutParams(
                Helpers.convertDpToPixels(context, 50f).toInt(),
                Helpers.convertDpToPixels(context, 50f).toInt()
            ).apply {
                gravity = Gravity.CENTER
            }
        setColorFilter(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.argb(128, 128, 128, 128))
        }
        // A tap starts this video and tells the coordinator that the user asked for it, so the
        // coordinator can weigh that against autoplay.
        setOnClickListener {
            play()
            coordinator?.onPlaybackStartedByUser(this@NewsVideoView)
        }
        visibility = GONE
        contentDescription =
            context.getString(R.string.ui_accessibility_news_video_play)
    }
    private val volumeButton = ImageButton(context).apply {
        setImageResource(R.drawable.video_volume_off)
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Placed in the top-start corner of the player's controller, which the init block adds
            // it to.
            gravity = Gravity.START or Gravity.TOP
            setMargins(16, 16, 0, 0)
        }
        setColorFilter(Color.WHITE)
        background = null
    }
    /**
     * Going to the background always pauses; coming back re-checks visibility instead of resuming
     * blindly, so an off-screen video stays paused.
     */
    private val appLifecycle = ApplicationLifecycle(object : ApplicationLifecycle.Callbacks {
        override fun onAppToForeground() = forwardVisibilityState()
        override fun onAppToBackground() = pause()
    })
    /**
     * Attached to the view tree's lifecycle owner in onAttachedToWindow; stop and pause events
     * pause, start and resume events re-check visibility.
     */
    private val lifecycle = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) = forwardVisibilityState()
        override fun onStop(owner: LifecycleOwner) = pause()
        override fun onResume(owner: LifecycleOwner) = forwardVisibilityState()
        override fun onPause(owner: LifecycleOwner) = pause()
    }

    /**
     * Picks which child is shown, and only Mode.Video lets canPlay and canPlayWhenStartedByUser be
     * true.
     */
    private var mode: Mode = Mode.Video

    /** The item this view shows in its list, as the coordinator addresses it. */
    var listIndex: NewsListIndex? = null
        private set

    /**
     * Set only by the list-index form of loadVideo and reset to false by recycle.
     */
    var requiresExclusivePlayback: Boolean = false
        private set

    /**
     * Only MUTE shows the volume button, as hasMuteButton shows.
     */
    private var controlStyle = DisplayItem.Video.ControlStyle.MUTE

    val hasMuteButton: Boolean
        get() = controlStyle == DisplayItem.Video.ControlStyle.MUTE

    /** Whether the video may start on its own: it shows video, has not failed and autoplay is allowed. */
    val canPlay: Boolean
        get() = canPlayWhenStartedByUser && shouldAutoplay

    /**
     * Leaves out shouldAutoplay, so with touch exploration on this can be true while canPlay is
     * false, and only a user tap should start the video.
     */
    val canPlayWhenStartedByUser: Boolean
        get() = mode == Mode.Video && exoPlayer.playerError == null && containerIsVisible

    /**
     * Reports the request to play, which stays true while the player buffers or waits.
     */
    val isPlaybackStarted: Boolean
        get() = exoPlayer.playWhenReady

    /** The share of the view's area that is on screen, 0 while its container is hidden. */
    val visibleFraction: Double
        get() {
            val rect = Rect()
            // getGlobalVisibleRect returns false when no part of the view is on screen, and the
            // size check prevents a division by zero.
            if (!containerIsVisible || width <= 0 || height <= 0 || !getGlobalVisibleRect(rect)) {
                return 0.0
            }
            // For a 200x100 view whose visible rect is 200x50 this gives 10000 / 20000 = 0.5.
            return (rect.width().toDouble() * rect.height()) / (width.toDouble() * height)
        }

    /** Sound on takes the audio focus; when that is refused the video stays muted. */
    var isAudioEnabled: Boolean
        get() = exoPlayer.volume > 0f
        set(value) {
            // Nothing happens when the state already matches, so no extra audio focus request is
            // made.
            if (value == isAudioEnabled) return
            if (!value) {
                mute()
            } else if (audioFocusManager.requestAudioFocus()) {
                unmute()
            }
        }
    /**
     * Starts true, so a view whose container never reports appearing can still play once it is on
     * screen.
     */
    private var containerIsVisible: Boolean = true
    private var loop = false
    private var imageDisposable: Disposable? = null

    init {
        addView(playerView)
        playerView.controllerAutoShow = false
        // May be null; then the volume button is not added to the layout at all.
        val controller = playerView.findViewById<FrameLayout>(fi.kaleva.android.R.id.exo_controller)
        // FrameLayout draws later children on top, so the fallback image and play button sit above
        // the player view.
        addView(fallbackImageView)
        addView(customPlayButton)
        controller?.addView(volumeButton)
        playerView.player = exoPlayer
        exoPlayer.addListener(this)
        // The coordinator is told the resulting state, which stays muted when focus is refused.
        volumeButton.setOnClickListener {
            if (exoPlayer.volume == 0f) {
                if (audioFocusManager.requestAudioFocus()) {
                    unmute()
                }
            } else {
                mute()
            }
            coordinator?.onAudioEnabledChanged(this, isAudioEnabled)
        }
    }

    /**
     * The container reports appearing, and the visibility check then decides whether to resume.
     */
    override fun onContainerAppear() {
        containerIsVisible = true
        forwardVisibilityState()
    }

    /**
     * Pauses immediately; canPlay stays false until onContainerAppear.
     */
    override fun onContainerDisappear() {
        containerIsVisible = false
        pause()
    }

    /**
     * Forward visibility state to [exoPlayer].
     */
    private fun forwardVisibilityState() {
        // With a coordinator the view never plays or pauses itself here; it only reports the
        // change and, when autoplay is off and nothing is playing, offers the play button.
        if (coordinator != null) {
            coordinator.onVisibilityChanged()
            if (isVisible && !shouldAutoplay && !exoPlayer.playWhenReady && mode == Mode.Video) {
                customPlayButton.visibility = VISIBLE
            }
            return
        }
        // Without a coordinator, any visible part plus allowed autoplay plays; anything else
        // pauses.
        if (isVisible && shouldAutoplay) {
            play()
        } else {
            pause()
        }
        // When autoplay is off, the button is shown whenever the view is on screen in video mode.
        if (isVisible && !shouldAutoplay && mode == Mode.Video) {
            customPlayButton.visibility = VISIBLE
        }
    }

    /**
     * True when any part of the view is on screen and the container is shown, unlike
     * visibleFraction, which measures how much is on screen.
     */
    private val isVisible: Boolean
        get() = getGlobalVisibleRect(Rect()) && containerIsVisible

    /**
     * Each call moves one step down the chain; once the images run out, the view goes back to
     * video mode.
     */
    internal fun loadFallback() {
        fallbackImagesManager?.nextImage()?.let {
            loadFallbackImage(it)
            return
        }
        setMode(Mode.Video)
    }

    private fun loadFallbackImage(fallbackImage: FallbackImage) {
        // A ready drawable is shown at once; a URL is loaded asynchronously through the image
        // loader.
        when (val content = fallbackImage.content) {
            is FallbackImage.ImageContent.Image -> {
                fallbackImageView.setImageDrawable(content.image)
                setMode(Mode.Image)
            }
            is FallbackImage.ImageContent.URL -> {
                withImageLoader {
                    imageDisposable = it.buildAndEnqueue(context) {
                        data(content.url.toString())
                        bitmapConfig(Bitmap.Config.RGB_565)
                        target(fallbackImageView)
                        listener(
                            onStart = {},
                            onCancel = {},
                            onError = { _, _ ->
                                fallbackImage.blurhash?.let { blurhash ->
                                    val desiredSize =
                                        IntSize(width, height).aspectFill(IntSize(32, 32))
                                    // On a failed download the blurhash is decoded at a small size
                                    // based on the view's size, which is cheaper than decoding at
                                    // full size.
                                    BlurHashDecoder.decode(
                                        blurHash = blurhash,
                                        width = desiredSize.width,
                                        height = desiredSize.height
                                    )?.let { bitmap ->
                                        fallbackImageView.setImageBitmap(bitmap)
                                        setMode(Mode.Image)
                                        // Leaves the error handler here so loadFallback below runs
                                        // only when there is no blurhash or it fails to decode.
                                        return@listener
                                    }
                                }
                                loadFallback()
                            },
                            onSuccess = { _, _ -> setMode(Mode.Image) }
                        )
                    }
                }
            }
        }
    }

    /**
     * Volume 0 also makes isAudioEnabled false.
     */
    private fun mute() {
        exoPlayer.setVolume(0f)
        volumeButton.setImageResource(R.drawable.video_volume_off)
    }

    /**
     * Keeps the media prepared and the position kept, so play() resumes from the same point.
     */
    private fun pause() {
        exoPlayer.setPlayWhenReady(false)
    }

    /**
     * The play button is hidden on every start, whether a tap, autoplay or the coordinator started
     * it.
     */
    private fun play() {
        customPlayButton.visibility = GONE
        exoPlayer.setPlayWhenReady(true)
    }

    /**
     * Mode.Video does not show the play button again; forwardVisibilityState decides that.
     */
    internal fun setMode(mode: Mode) {
        this.mode = mode
        when (mode) {
            Mode.Video -> {
                playerView.visibility = VISIBLE
                fallbackImageView.visibility = GONE
            }
            Mode.Image -> {
                customPlayButton.visibility = GONE
                playerView.visibility = GONE
                fallbackImageView.visibility = VISIBLE
            }
        }

    }

    /**
     * Read on every access, so changing the system settings takes effect at the next visibility
     * check.
     */
    private val shouldAutoplay: Boolean
        get() {
            // Defaults to 1 when the setting is missing, so autoplay stays allowed.
            val durationScale = Settings.Global.getFloat(
                context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
            )
            // Touch exploration on turns autoplay off, leaving the play button as the way to start
            // a video.
            val accessibilityServicesEnabled =
                (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                    .isTouchExplorationEnabled
            // Make sure that animations are enabled
            return durationScale != 0f && !accessibilityServicesEnabled
        }

    /**
     * Full volume; callers request audio focus first.
     */
    private fun unmute() {
        exoPlayer.setVolume(1f)
        volumeButton.setImageResource(R.drawable.video_volume_on)
    }

    /**
     * The listener methods with empty bodies ignore their events; only the playback state and
     * errors are acted on.
     */
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

    override fun onAudioSessionIdChanged(audioSessionId: Int) {}

    override fun onAvailableCommandsChanged(availableCommands: Commands) {}

    override fun onCues(cues: List<Cue>) {}

    override fun onCues(cueGroup: CueGroup) {}

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

    override fun onEvents(player: Player, events: Events) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onMetadata(metadata: Metadata) {}

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    /**
     * With REPEAT_MODE_ONE the player loops and does not reach STATE_ENDED, so only non-looping
     * videos report an end.
     */
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            coordinator?.onPlaybackEnded(this)
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}

    /**
     * After an error the player's error stays set, so canPlay is false while the fallback chain
     * replaces the video with an image.
     */
    override fun onPlayerError(error: PlaybackException) {
        loadFallback()
        coordinator?.onPlaybackFailed(this)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onPositionDiscontinuity(
        oldPosition: PositionInfo,
        newPosition: PositionInfo,
        reason: Int
    ) {}

    override fun onRenderedFirstFrame() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    /**
     * Any scroll in the view tree re-checks whether this view is on screen.
     */
    override fun onScrollChanged() = forwardVisibilityState()

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}

    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}

    override fun onTracksChanged(tracks: Tracks) {}

    override fun onVideoSizeChanged(videoSize: VideoSize) {}

    override fun onVolumeChanged(volume: Float) {}

    /**
     * Each registration here is undone in onDetachedFromWindow so a recycled or removed view stops
     * getting callbacks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        appLifecycle.startListeningForApplicationLifecycleCallbacks()
        viewTreeObserver.addOnScrollChangedListener(this)
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(lifecycle)
        forwardVisibilityState()
    }

    /**
     * Visibility is checked again after detaching so playback state follows the view leaving the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        appLifecycle.stopListeningForApplicationLifecycleCallbacks()
        viewTreeObserver.removeOnScrollChangedListener(this)
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(lifecycle)
        forwardVisibilityState()
    }

    /**
     * Losing focus mutes but keeps the video playing.
     */
    override fun onDidLoseFocus(reason: AudioPlayerFocusManager.LossReason) = mute()

    override fun onDidGetFocus() {}

    override fun onDidGainFocus(mayDuck: Boolean) {}

    /**
     * Drops any pending image request, empties the player and leaves the coordinator; the mode and
     * fallback image are left as they are.
     */
    fun cancel() {
        imageDisposable?.dispose()
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        coordinator?.unregister(this)
    }

    /** Called by the coordinator when this video is chosen to play. */
    fun startPlayback() = play()

    /** Called by the coordinator when this video is not among those that play. */
    fun pausePlayback() = pause()

    /** Frees the player for good; the view is not used again. */
    fun release() {
        // After this the player cannot be prepared again, so loadVideo must not be called.
        cancel()
        exoPlayer.removeListener(this)
        exoPlayer.release()
    }

    /**
     * The n4k form: the item's place in its list, its controls and whether it plays alone are kept
     * for the coordinator, which is told of the view.
     */
    fun loadVideo(
        index: NewsListIndex,
        url: URL,
        loop: Boolean,
        controlStyle: DisplayItem.Video.ControlStyle,
        requiresExclusivePlayback: Boolean,
        fallbackImages: List<FallbackImage>?,
        mode: VideoNode.VideoMode,
    ) {
        listIndex = index
        this.controlStyle = controlStyle
        this.requiresExclusivePlayback = requiresExclusivePlayback
        // The volume button is shown only for the MUTE control style.
        volumeButton.visibility = if (hasMuteButton) VISIBLE else GONE
        loadVideo(url, loop, fallbackImages, mode)
        // Registered after the media is prepared and the index is set; the inner loadVideo's
        // cancel has just unregistered the view.
        coordinator?.register(this)
    }

    fun loadVideo(
        videoUrl: URL,
        loop: Boolean,
        fallbackImages: List<FallbackImage>?,
        videoMode: VideoNode.VideoMode
    ) {
        // Clears the previous media and unregisters first, so the plain form alone leaves the view
        // out of any coordinator.
        cancel()
        this.loop = loop
        // A new manager restarts the fallback chain at its first image.
        fallbackImagesManager = FallbackImagesManager(fallbackImages = fallbackImages)
        val mediaSource = MediaItem.fromUri(videoUrl.toString())
        exoPlayer.apply {
            setMediaItem(mediaSource)
            prepare()
            // REPEAT_MODE_ONE replays the same item endlessly.
            repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            // Every new video starts muted; the qualifier calls the view's mute so the button icon
            // also updates.
            this@NewsVideoView.mute()
        }
        playerView.resizeMode = when (videoMode) {
            VideoNode.VideoMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            // FILL uses zoom, which fills the view and crops the overflow instead of letterboxing.
            VideoNode.VideoMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
        // Playback or the play button follows right away for a view that is already on screen.
        forwardVisibilityState()
    }

    /**
     * Puts every per-item setting back to its default so the view can show another list item.
     */
    fun recycle() {
        cancel()
        setMode(Mode.Video)
        containerIsVisible = true
        loop = false
        listIndex = null
        requiresExclusivePlayback = false
        controlStyle = DisplayItem.Video.ControlStyle.MUTE
        volumeButton.visibility = VISIBLE
    }

    /**
     * Walks the fallback list once, in order.
     */
    inner class FallbackImagesManager(
        private val fallbackImages: List<FallbackImage>?
    ) {
        private var currentImageIndex = 0
        private val hasImages: Boolean
            get() = currentImageIndex < (fallbackImages?.size ?: 0)

        /**
         * For a list of two images this returns the first, then the second, then null; a null or
         * empty list gives null at once.
         */
        fun nextImage(): FallbackImage? {
            if (hasImages) {
                fallbackImages?.getOrNull(currentImageIndex)?.let {
                    currentImageIndex++
                    return it
                }
            }
            return null
        }
    }

    /**
     * Image shows the fallback image in place of the player view; Video shows the player view.
     */
    @VisibleForTesting
    sealed interface Mode {
        data object Image : Mode
        data object Video : Mode
    }

}
