/*
 * Updates the audiobook player screen through its view binding: the play/pause icon and skip
 * buttons from a playback state code, the speed button's label and tint, and the cover art.
 * setCoverImages gets a cover file from the store and shows missing-cover art if that fails. If
 * the file equals the one passed in, it returns without touching the views. Otherwise it shows the
 * image, sizes it to fit the cover container and starts a blurred backdrop. The caller keeps the
 * returned file and passes it back on the next call so an unchanged cover is not reloaded.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.content.res.Resources
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.Blur
import fi.selbenix.booklibraryui.audiobooks.CoverImageFile
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore
import fi.selbenix.booklibraryui.audiobooks.PlaybackSpeed
import fi.selbenix.booklibraryui.audiobooks.PlaybackSpeedProvider
import fi.selbenix.booklibraryui.audiobooks.imageFile
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.setDrawableTintColorFromInt
import fi.selbenix.common.rx.valueResult
import java.io.File
import java.net.URL

@Suppress("ReturnCount")
fun adjustPlaybackButtonStates(binding: ActivityAudiobookPlayerBinding, state: Int?) {
    fun disablingMessage() = "Disabling skip buttons, let the play button be what it is: state $state"
    fun errorMessage() = "Error, disabling skip buttons but enabling play"
    fun enablingMessage() = "Enabling skip buttons: state $state"
    fun playingMessage() = "Playing, enabling skip buttons"

    // Playback state codes: 3 playing, 7 error, 6 buffering, 8 connecting
    when (state) {
        3 -> {
            Log.verbose { playingMessage() }
            binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_pause)
            binding.audiobooksRewindButton.isEnabled = true
            binding.audiobooksForwardButton.isEnabled = true
        }
        7 -> {
            Log.verbose { errorMessage() }
            binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play)
            binding.audiobooksRewindButton.isEnabled = false
            binding.audiobooksForwardButton.isEnabled = false
        }
        // This branch leaves the play/pause icon as the previous call set it and only disables the
        // skip buttons.
        6, 8, null -> {
            Log.verbose { disablingMessage() }
            binding.audiobooksRewindButton.isEnabled = false
            binding.audiobooksForwardButton.isEnabled = false
        }
        else -> {
            Log.verbose { enablingMessage() }
            binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play)
            binding.audiobooksRewindButton.isEnabled = true
            binding.audiobooksForwardButton.isEnabled = true
        }
    }
}

fun updateSpeedButton(
    binding: ActivityAudiobookPlayerBinding,
    resources: Resources,
    speed: PlaybackSpeed,
    colors: DataBindingValueProvider.Colors
) {
    binding.audiobooksSpeedButton.contentDescription = resources.getString(R.string.audiobooksSpeedAccessibility, speed.stringValue)
    // The default speed shows no text and the main tint, and any other speed shows its value in
    // the accent tint; the content description carries the value in both cases.
    binding.audiobooksSpeedButton.text = if (speed != PlaybackSpeedProvider.default) speed.stringValue else ""
    val tintColor = if (speed == PlaybackSpeedProvider.default) colors.playerMainTintColor else colors.accentColor
    binding.audiobooksSpeedButton.setDrawableTintColorFromInt(tintColor)
}

/**
 * Sizing needs the container's measured height. If that height is still zero, a global layout
 * listener waits for a pass with a nonzero height, removes itself and applies the bounds once.
 */
private fun adjustCoverBounds(binding: ActivityAudiobookPlayerBinding, size: IntSize) {
    if (binding.audiobooksCoverContainer.height > 0) {
        adjustBounds(size, binding)
    } else {
        // Declared before it is assigned so the listener can refer to itself when it removes
        // itself.
        var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (binding.audiobooksCoverContainer.height > 0) {
                binding.audiobooksCoverContainer.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                adjustBounds(size, binding)
            }
        }

        binding.audiobooksCoverContainer.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
}

private fun adjustBounds(size: IntSize, binding: ActivityAudiobookPlayerBinding) {
    val width = size.width
    val height = size.height
    val frameWidth = binding.audiobooksCoverContainer.width
    val frameHeight = binding.audiobooksCoverContainer.height
    val currentFrameRatio = width.toFloat() / height.toFloat()
    val newFrameRatio = frameWidth.toFloat() / frameHeight.toFloat()
    // Fits the image inside the frame and keeps its aspect ratio. A 600x400 cover (1.5) in a
    // 300x400 frame (0.75) is relatively wider, so it becomes 300 wide and 300/600*400 = 200 high.
    if (currentFrameRatio > newFrameRatio) {
        binding.audiobooksCoverImage.layoutParams.width = frameWidth
        binding.audiobooksCoverImage.layoutParams.height = (frameWidth.toFloat() / width.toFloat() * height.toFloat()).toInt()
    } else {
        binding.audiobooksCoverImage.layoutParams.width = (frameHeight.toFloat() / height.toFloat() * width.toFloat()).toInt()
        binding.audiobooksCoverImage.layoutParams.height = frameHeight
    }

    // The layout params were changed in place, so a new layout pass is needed before they take
    // effect.
    binding.audiobooksCoverImage.requestLayout()
}

private fun setBlurredCover(binding: ActivityAudiobookPlayerBinding, file: File) {
    val context = binding.root.context
    // A null bitmap leaves the blurred views as they were.
    Blur.blurImage(context, file) { bitmap ->
        if (bitmap != null) {
            binding.audiobooksBlurredCover.visibility = View.VISIBLE
            binding.audiobooksCoverGradient.visibility = View.VISIBLE
            binding.audiobooksBlurredCover.setImageBitmap(bitmap)
        }
    }
}

suspend fun ActivityAudiobookPlayerBinding.setCoverImages(
    imageStore: CoverImageStore,
    urlFromTocEntry: URL?,
    urlFromToc: URL?,
    oldCoverFile: CoverImageFile?
): CoverImageFile? {
    val binding = this
    val imageFile = imageStore.imageFile(urlFromTocEntry, urlFromToc).valueResult().getOrElse {
        // Any failure falls back to the missing cover art
        binding.audiobooksCoverImage.setImageResource(R.drawable.audiobooks_missing_cover)
        binding.audiobooksBlurredCover.visibility = View.INVISIBLE
        binding.audiobooksCoverGradient.visibility = View.INVISIBLE
        // Returning null makes the next call treat any cover as new and draw it.
        return null
    }
    // A matching file is already on screen, so the sizing and blur work is skipped.
    if (imageFile == oldCoverFile) {
        return imageFile
    }

    binding.audiobooksCoverImage.setImageURI(Uri.fromFile(imageFile.file))
    adjustCoverBounds(binding, imageFile.size)
    setBlurredCover(binding, imageFile.file)
    return imageFile
}
