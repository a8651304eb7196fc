/*
 * Keeps a seek bar and its position, remaining and total-remaining labels in step with media
 * playback. playbackStateChanged is the entry point: it stops any running poll, copies position
 * and duration into the bar, enables or disables the bar by state and, while playing, starts a 300
 * ms poll on the main-looper handler that rereads playbackStateProvider. A user drag sets
 * isTracking, which stops polling, and on release the thumb position goes to SeekListener. Labels
 * work in whole seconds and are rewritten only when their second value changes.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.utils.AndroidVersionUtils

class AudioSeekBarController(
    private val seekBar: SeekBar,
    private val liveIndicator: View,
    private val listener: SeekListener,
    private val totalProgressListener: TotalProgressListener,
    private val positionLabel: TextView,
    private val remainingLabel: TextView,
    private val totalRemainingLabel: TextView,
    private val playbackStateProvider: () -> PlaybackStateCompat?
) {
    // Polls the playback position while playing.
    private var updateHandler: Handler? = null

    /**
     * Only read to enable the total-remaining label while playing.
     */
    private var lastState: PlaybackStateCompat? = null
    /**
     * The caches start at -1, which a second count from a non-negative progress can't equal, so
     * the first updateLabels call writes the labels.
     */
    private var cachedTotalRemainingDuration: Int = -1
    private var cachedPosition: Int = -1
    /**
     * Seconds of the book before the current entry; previous plus current second gives the overall
     * position sent to TotalProgressListener.
     */
    private var previousTocEntriesDuration: Int = -1
    /**
     * Seconds from the start of the current entry to the end of the book; at zero or below, the
     * total-remaining label is left alone.
     */
    private var remainingTocEntriesDuration: Int = -1

    /**
     * While true, the next poll tick cancels polling, so polling can't move the thumb under the
     * user's finger.
     */
    private var isTracking: Boolean = false

    private var duration: Int = 0

    private val seekBarChangedListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            // Fires for both user drags and code that sets progress, so labels follow the thumb
            // during a drag.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                updateLabels()
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                isTracking = true
            }

            // Sends the progress in the bar's units (milliseconds from the playback state).
            // Polling stopped during the drag only resumes with the next playbackStateChanged
            // call.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                listener.onSeek(seekBar.progress)
                isTracking = false
            }
        }

    init {
        cachedPosition = -1
        cachedTotalRemainingDuration = -1
        previousTocEntriesDuration = -1
        remainingTocEntriesDuration = -1

        this.seekBar.setOnSeekBarChangeListener(seekBarChangedListener)
    }

    private fun cancelPositionUpdate() {
        updateHandler?.removeCallbacksAndMessages(null)
        updateHandler = null
    }

    /**
     * Each tick rereads the state and posts the next tick on the same handler. Once
     * cancelPositionUpdate clears the handler, the chain ends.
     */
    private fun onStateUpdate() {
        if (isTracking) {
            cancelPositionUpdate()
            return
        }

        val state = playbackStateProvider()

        if (state == null) return

        val position = state.position.toInt()
        seekBar.progress = position
        updateLabels()
        updateHandler?.postDelayed(
            object : java.lang.Runnable {
                override fun run() {
                    onStateUpdate()
                } }, 300
        )
    }

    /**
     * When true, the bar and labels give way to the live indicator, and playbackStateChanged
     * returns early.
     */
    var isIndeterminate: Boolean = false
        set(value) {
            field = value
            updateMode()
        }

    /**
     * Example: progress 65500 and max 180000 give currentSecond 65 and durationSecond 180, so the
     * remaining label shows "-" plus formatted 115 seconds. With max under 1000 it shows the
     * unknown-duration string.
     */
    private fun updateLabels() {
        val currentSecond = seekBar.progress / 1000
        val durationSecond = seekBar.max / 1000

        if (currentSecond != cachedPosition) {
            val context = remainingLabel.context
            val resources = context.resources
            positionLabel.text = DurationFormatter.formatSeconds(currentSecond)
            positionLabel.contentDescription =
                DurationFormatter.accessibilityFormatSeconds(resources, currentSecond)
            remainingLabel.text = if (durationSecond > 0) {
                "-" + DurationFormatter.formatSeconds(durationSecond - currentSecond)
            } else {
                context.getString(R.string.audiobooks_unknown_duration)
            }
            remainingLabel.contentDescription = if (durationSecond > 0) {
                DurationFormatter.accessibilityTimeRemaining(resources, durationSecond - currentSecond)
            } else {
                null
            }

            cachedPosition = currentSecond
        }

        // Example: remainingTocEntriesDuration 3600 at second 65 gives 3535 left. The listener
        // then gets (previousTocEntriesDuration + 65, 3535), once per second change.
        if (remainingTocEntriesDuration > 0) {
            val totalRemainingDuration: Int = remainingTocEntriesDuration - currentSecond
            if (totalRemainingDuration != cachedTotalRemainingDuration) {
                val context = totalRemainingLabel.context
                val totalRemaining = DurationFormatter.formatSeconds(
                    totalRemainingDuration,
                    context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                    context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
                    includeSeconds = true
                )
                totalRemainingLabel.text =
                    context.getString(R.string.audiobooksTotalTimeRemaining, totalRemaining)
                val resources = context.resources
                totalRemainingLabel.contentDescription = DurationFormatter.accessibilityTotalTimeRemaining(
                    resources = resources,
                    totalTimeRemainingInSeconds = totalRemainingDuration
                )

                cachedTotalRemainingDuration = totalRemainingDuration
                totalProgressListener.onUpdate(previousTocEntriesDuration + currentSecond, totalRemainingDuration)
            }
        }
        totalRemainingLabel.isEnabled = lastState?.state == PlaybackStateCompat.STATE_PLAYING
    }

    private fun updateMode() {
        val visible = isIndeterminate
        val seekBarVisibility = if (visible) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val liveVisibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // INVISIBLE rather than GONE keeps the labels' layout space while the live indicator
        // shows.
        val labelVisibility = if (visible) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        seekBar.visibility = seekBarVisibility
        positionLabel.visibility = labelVisibility
        remainingLabel.visibility = labelVisibility
        totalRemainingLabel.visibility = labelVisibility
        liveIndicator.visibility = liveVisibility
    }

    fun playbackStateChanged(
        state: PlaybackStateCompat?,
        newDuration: Long?,
        previousTocEntriesDuration: Int = 0,
        remainingTocEntriesDuration: Int = 0
    ) {
        // Cancelled first, so each call leaves at most one poll chain running.
        cancelPositionUpdate()

        // While indeterminate, the TOC totals and lastState stay as they were.
        if (isIndeterminate) return
        val position = (state?.position ?: 0).toInt()
        val duration = newDuration?.toInt() ?: 0
        this.duration = duration

        // A null or tiny duration leaves the bar's max and progress unchanged, e.g. newDuration
        // null gives 0 and nothing is set.
        if (position >= 0 && duration > 1) {
            seekBar.max = duration
            seekBar.progress = position
        }

        // Seeking is allowed only in playing, paused and unlisted states. Error, buffering,
        // connecting and a missing state disable it.
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                seekBar.isEnabled = true
                updateHandler = AndroidVersionUtils.mainLooperHandler()
                updateHandler?.postDelayed(
                    object : java.lang.Runnable {
                        override fun run() {
                            onStateUpdate()
                        }
                    }, 300
                )
            }

            PlaybackStateCompat.STATE_PAUSED -> {
                seekBar.isEnabled = true
            }

            PlaybackStateCompat.STATE_ERROR -> {
                seekBar.isEnabled = false
            }

            PlaybackStateCompat.STATE_BUFFERING -> {
                seekBar.isEnabled = false
            }

            PlaybackStateCompat.STATE_CONNECTING -> {
                seekBar.isEnabled = false
            }

            null -> {
                seekBar.isEnabled = false
            }

            else -> {
                seekBar.isEnabled = true
            }
        }

        // Set before updateLabels so the total-remaining label uses the new totals.
        this.previousTocEntriesDuration = previousTocEntriesDuration
        this.remainingTocEntriesDuration = remainingTocEntriesDuration

        lastState = state
        updateLabels()
    }

    interface SeekListener {
        fun onSeek(position: Int)
    }

    interface TotalProgressListener {
        fun onUpdate(position: Int, remaining: Int)

        companion object {
            // Gives a listener that drops every update, for callers that don't track book totals.
            fun dummyListener(): TotalProgressListener {
                return object : TotalProgressListener {
                    override fun onUpdate(position: Int, remaining: Int) {
                    }
                }
            }
        }
    }
}
