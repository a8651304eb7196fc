/*
 * Turns live-audio player state changes into analytics events (start, periodic progress, end and
 * milestone), which are published on a shared flow. stateUpdate is the only entry point: it
 * compares the new state with latestState, cancels any pending heartbeat, emits the events the
 * transition calls for, and restarts the heartbeat while playing. The heartbeat runs on the
 * handler's looper every 30 seconds and calls sendProgressEvent. latestHeartbeat and
 * furthestMilestone are shared between these paths: the first measures the seconds each progress
 * event reports, and the second makes sure each milestone is reported only once per audio item.
 */
package fi.selbenix.booklibraryui.liveaudio

import android.os.Handler
import android.os.SystemClock
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer.State
import fi.selbenix.booklibraryui.liveaudio.LiveAudioPlayer.State.Metadata
import fi.selbenix.booklibraryui.sharedaudio.ProgressMilestone
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.utils.AndroidVersionUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit.MILLISECONDS
import kotlin.time.toDuration

class LiveAudioAnalytics(
    private val clock: () -> Long = { SystemClock.uptimeMillis() },
    private val currentPosition: () -> Long?,
) {
    private val heartbeat = 30.seconds.inWholeMilliseconds
    private val heartbeatHandler: Handler = AndroidVersionUtils.currentLooperHandler()
    private var latestHeartbeat = 0L
    // tryEmit never suspends: once 10 events are buffered without a collector keeping up, the
    // oldest is dropped, so events can be lost under load but emitting never blocks.
    private val _analyticsEvents =
        MutableSharedFlow<Event>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val analyticsEvents: SharedFlow<Event> = _analyticsEvents.asSharedFlow()
    // This is the highest milestone already reported for the current audio; it is reset to 0
    // percent whenever the audio item changes.
    private var furthestMilestone: ProgressMilestone = ProgressMilestone.Progress0Percent

    private fun baseEvent(eventName: String, metadata: Metadata): Event {
        return Event.create(eventName).also {
            it.setAttribute("StreamAudioUrl", metadata.audioMetadata.url)
            it.setAttribute("StreamAudioTitle", metadata.audioMetadata.title)
            metadata.audioMetadata.subtitle?.let { subtitle -> it.setAttribute("StreamAudioSubtitle", subtitle) }
            metadata.duration?.let { duration ->
                it.setAttribute(
                    "StreamAudioDurationSeconds",
                    duration.toDuration(MILLISECONDS).inWholeSeconds
                )
            }
        }
    }

    private fun currentPositionAndProgressPercentage(metadata: Metadata): Pair<Long?, Int?> {
        val currentPosition = currentPosition()
        val duration = metadata.duration
        // Example: position 45_000 ms and duration 180_000 ms give 0.25 × 100, which is 25. The
        // zero-duration check avoids 0/0, whose NaN would make roundToInt throw.
        val progressPercentage =
            if (currentPosition != null && duration != null && duration != 0L)
                (currentPosition.toDouble() / duration * 100.0).roundToInt()
            else null
        return currentPosition to progressPercentage
    }

    private fun sendEndEvent(metadata: Metadata) {
        Log.verbose { "$metadata" }
        val endEvent = baseEvent("Did end stream audio", metadata)
        val (currentPosition, progressPercentage) = currentPositionAndProgressPercentage(metadata)
        currentPosition?.let {
            endEvent.setAttribute("StreamAudioPositionSeconds", it.toDuration(MILLISECONDS).inWholeSeconds)
        }
        progressPercentage?.let {
            endEvent.setAttribute("StreamAudioProgressPercent", it)
        }
        _analyticsEvents.tryEmit(endEvent)
    }

    private fun sendProgressEvent(metadata: Metadata) {
        // Example: a heartbeat that fires 30_000 ms after the last one gives 30. A stop 400 ms
        // after playback started gives 0, so no progress event is sent.
        val secondsSinceHeartbeat = (clock() - latestHeartbeat)
            .toDuration(MILLISECONDS).inWholeSeconds
        if (secondsSinceHeartbeat >= 1) {
            Log.verbose { "progress: $secondsSinceHeartbeat, $metadata" }

            val (currentPosition, progressPercentage) = currentPositionAndProgressPercentage(metadata)
            val progressEvent = baseEvent("Did progress stream audio", metadata).also {
                it.setAttribute("StreamAudioProgressSeconds", secondsSinceHeartbeat)
                currentPosition?.let { position ->
                    it.setAttribute("StreamAudioPositionSeconds", position.toDuration(MILLISECONDS).inWholeSeconds)
                }
                progressPercentage?.let { percent ->
                    it.setAttribute("StreamAudioProgressPercent", percent)
                }
            }
            _analyticsEvents.tryEmit(progressEvent)
            if (progressPercentage != null) {
                val progress = ProgressMilestone.latestPassedMilestone(progressPercentage)
                // Milestones only move forward. If the reached milestone is not one used in
                // analytics, furthestMilestone does not advance, so a later check can still report
                // it.
                if (progress.intValue > furthestMilestone.intValue) {
                    if (progress.usedInAnalytics()) {
                        // Every milestone that milestonesTo returns gets its own event. All of
                        // them carry the same current position, so a jump across several
                        // milestones reports each one.
                        val milestonesToGo = furthestMilestone.milestonesTo(progress)
                        furthestMilestone = progress
                        milestonesToGo.forEach { milestone ->
                            val milestoneEvent = baseEvent("Did progress milestone stream audio", metadata).also {
                                // Unlike the other events, this sets the position attribute even
                                // when the position is unknown, passing null.
                                it.setAttribute("StreamAudioPositionSeconds", currentPosition?.toDuration(MILLISECONDS)?.inWholeSeconds)
                                it.setAttribute("StreamAudioProgressPercent", milestone.intValue)
                            }
                            _analyticsEvents.tryEmit(milestoneEvent)
                        }
                    }
                }
            }
        }
    }

    private fun sendStartEvent(metadata: Metadata) {
        Log.verbose { "$metadata" }
        val startEvent = baseEvent("Did start stream audio", metadata)
        val (currentPosition, progressPercentage) = currentPositionAndProgressPercentage(metadata)
        currentPosition?.let {
            startEvent.setAttribute("StreamAudioPositionSeconds", it.toDuration(MILLISECONDS).inWholeSeconds)
        }
        progressPercentage?.let {
            startEvent.setAttribute("StreamAudioProgressPercent", it)
        }
        _analyticsEvents.tryEmit(startEvent)
    }

    private fun startHeartbeat(metadata: Metadata) {
        // latestHeartbeat is reset each time a heartbeat is scheduled, so each progress event
        // counts the seconds since the previous heartbeat or since playback started. The callback
        // re-posts itself, which repeats it until removeCallbacksAndMessages clears it.
        latestHeartbeat = clock()
        heartbeatHandler.postDelayed({
            sendProgressEvent(metadata)
            startHeartbeat(metadata)
        }, heartbeat)
    }

    private var latestState: State? = null

    internal fun stateUpdate(newState: State) {
        val oldState = latestState
        latestState = newState
        // Every state update cancels the pending heartbeat, including updates between two Playing
        // states, and the timer restarts from zero below.
        heartbeatHandler.removeCallbacksAndMessages(null)
        val oldMetadata = oldState?.metadata?.audioMetadata
        // On the first update oldState is null, so the audio counts as changed.
        val newAudioChanged = oldMetadata != newState.metadata.audioMetadata
        val newPlaying = newState is State.Playing
        val oldPlaying = oldState is State.Playing
        // Switching audio while playing closes the old item with a final progress and end event,
        // using its own metadata, before starting the new one.
        if (newPlaying && oldPlaying && newAudioChanged) {
            sendProgressEvent((oldState as State.Playing).metadata)
            sendEndEvent((oldState as State.Playing).metadata)
            sendStartEvent((newState as State.Playing).metadata)
        } else if (newPlaying && !oldPlaying) {
            sendStartEvent((newState as State.Playing).metadata)
        } else if (!newPlaying && oldPlaying) {
            // When playback stops, the final progress and end events use the old state's metadata.
            sendProgressEvent((oldState as State.Playing).metadata)
            sendEndEvent((oldState as State.Playing).metadata)
        }
        // This reset comes after the events above, so the old item's final progress event is still
        // compared against its own furthest milestone.
        if (newAudioChanged) {
            furthestMilestone = ProgressMilestone.Progress0Percent
        }
        if (newPlaying) {
            startHeartbeat((newState as State.Playing).metadata)
        }
    }
}
