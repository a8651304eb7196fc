/*
 * Turns podcast playback callbacks into analytics events for start, periodic progress, percentage
 * milestones and end. onDidStartPlayback puts a PlayerAnalyticsState for the guid into states; the
 * progress and end callbacks read it, log the time played since its startTime, then move that
 * start forward or drop the state. Each log call launches a coroutine in the given scope that
 * resolves the guid's metadata through podcastEpisode, and logs nothing but a warning when the
 * metadata isn't a PodcastEpisode. latestMetadata and furthestMilestone are shared by all guids
 * and reset whenever a different episode is resolved. The three track-level callbacks do nothing.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsState
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.sharedaudio.ProgressMilestone
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class PodcastEventLogger(
    internal val eventLogger: LibraryEventLogger,
    private val bookMetadataProvider: BookMetadataProvider,
    private val scope: CoroutineScope,
) : PlayerAnalyticsEventListener {

    /**
     * One entry per guid, from onDidStartPlayback until onDidEndPlayback; progress and end
     * callbacks for a guid with no entry return without logging.
     */
    private val states = mutableMapOf<Guid, PlayerAnalyticsState>()

    /**
     * The last episode podcastEpisode resolved; its guid is compared with each new lookup to
     * detect a change of episode.
     */
    private var latestMetadata: PodcastEpisode? = null

    /**
     * The highest milestone already logged for latestMetadata. It only moves forward until a
     * change of episode resets it to 0%.
     */
    internal var furthestMilestone: ProgressMilestone = ProgressMilestone.Progress0Percent

    override fun onDidEndTrackPlayback(guid: Guid, milliseconds: Int) = Unit

    override fun onDidStartTrackPlayback(guid: Guid, startTime: Int) = Unit

    /**
     * Creates a fresh state for the guid starting at the given position and logs the start event.
     */
    override fun onDidStartPlayback(guid: Guid, startTime: Int) {
        // Replaces any state already held for the guid, so a repeated start begins a new interval
        // at startTime.
        states[guid] = PlayerAnalyticsState(startTime)
        logStart(guid, startTime)
    }

    override fun onTrackPlaybackDidProgress(guid: Guid, milliseconds: Int) = Unit

    /**
     * Logs the progress since the last logged interval, drops the guid's state and logs the end event.
     */
    override fun onDidEndPlayback(guid: Guid, milliseconds: Int) {
        val tracker = states[guid] ?: return

        if (tracker.hasStartTime) {
            // Logs the partial interval still open, e.g. an interval started at 60000 ms and ended
            // at 75000 ms reports 15000 ms.
            logProgress(guid, milliseconds - tracker.startTime, milliseconds)
            tracker.startTime = -1
        }

        // The state is removed before logEnd is launched; logEnd only needs the guid and the
        // position.
        states.remove(guid)
        logEnd(guid, milliseconds)
    }

    /**
     * Logs the progress since the last logged interval once about 30 seconds have passed, and
     * moves the interval start to the current position.
     */
    override fun onPlaybackDidProgress(guid: Guid, milliseconds: Int) {
        val tracker = states[guid] ?: return

        // Logs nothing until the position is at least 29999 ms past the interval start. E.g. start
        // 0: a callback at 20000 is ignored, one at 31000 logs 31000 ms and starts the next
        // interval at 31000.
        if (tracker.hasStartTime && milliseconds >= tracker.startTime + 29999) {
            logProgress(guid, milliseconds - tracker.startTime, milliseconds)
            tracker.startTime = milliseconds
        }
    }

    /**
     * The position is sent as whole seconds truncated from milliseconds, and the percent only when
     * positionPercentage can compute it.
     */
    private fun logStart(guid: Guid, currentPlaybackPosition: Int) = launchWithOuterScope(scope) {
        val metadata = podcastEpisode(guid)
        if (metadata == null) {
            Log.warn("Unknown metadata type")
            return@launchWithOuterScope
        }

        val event = Event.create("Did start listening to podcast")
        setBaseAttributes(event, metadata)
        event.setAttribute(
            "PodcastEpisodePositionSeconds",
            currentPlaybackPosition.toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS),
        )
        val currentPlaybackProgressPercent = positionPercentage(currentPlaybackPosition, metadata)
        if (currentPlaybackProgressPercent != null) {
            event.setAttribute("PodcastEpisodeProgressPercent", currentPlaybackProgressPercent)
        }
        eventLogger.onEvent(event)
    }

    private fun logProgress(guid: Guid, duration: Int, currentPlaybackPosition: Int) = launchWithOuterScope(scope) {
        // Intervals of 500 ms or less are dropped, and milestones are not checked for them either.
        if (duration <= 500) {
            return@launchWithOuterScope
        }
        val metadata = podcastEpisode(guid)
        if (metadata == null) {
            Log.warn("Unknown metadata type")
            return@launchWithOuterScope
        }

        val event = Event.create("Did progress in podcast")
        setBaseAttributes(event, metadata)
        // Rounds to the nearest second (15400 ms gives 15, 15500 gives 16), whereas the position
        // attribute truncates (75999 ms gives 75).
        val durationInSeconds = (duration / 1000f).roundToInt()
        event.setAttribute("PodcastProgressSeconds", durationInSeconds)
        event.setAttribute(
            "PodcastEpisodePositionSeconds",
            currentPlaybackPosition.toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS),
        )

        val currentPlaybackProgressPercent = positionPercentage(currentPlaybackPosition, metadata)

        if (currentPlaybackProgressPercent != null) {
            event.setAttribute("PodcastEpisodeProgressPercent", currentPlaybackProgressPercent)
        }
        eventLogger.onEvent(event)

        // A milestone event is emitted only when the newest passed milestone lies beyond
        // furthestMilestone and usedInAnalytics() accepts it; then one event goes out for each
        // milestone that milestonesTo returns, carrying that milestone's intValue as the percent
        // and the current position.
        if (currentPlaybackProgressPercent != null) {
            ProgressMilestone
                .latestPassedMilestone(currentPlaybackProgressPercent)
                .takeIf { newMilestone ->
                    newMilestone.intValue > furthestMilestone.intValue && newMilestone.usedInAnalytics()
                }?.let { newMilestone ->
                    val passedMilestones = furthestMilestone.milestonesTo(newMilestone)
                    // Set before the events go out, so a later progress report for the same
                    // episode does not log these milestones again.
                    furthestMilestone = newMilestone
                    passedMilestones.forEach { milestone ->
                        val milestoneEvent = Event.create("Did progress milestone in podcast")
                        setBaseAttributes(milestoneEvent, metadata)

                        milestoneEvent.setAttribute(
                            "PodcastEpisodePositionSeconds",
                            currentPlaybackPosition.toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS),
                        )
                        milestoneEvent.setAttribute(
                            "PodcastEpisodeProgressPercent",
                            milestone.intValue,
                        )
                        eventLogger.onEvent(milestoneEvent)
                    }
                }
        }
    }

    /**
     * Same shape as the start event, with the position at which playback ended.
     */
    private fun logEnd(guid: Guid, currentPlaybackPosition: Int) = launchWithOuterScope(scope) {
        val metadata = podcastEpisode(guid)
        if (metadata == null) {
            Log.warn("Unknown metadata type")
            return@launchWithOuterScope
        }

        val event = Event.create("Did end listening to podcast")
        setBaseAttributes(event, metadata)
        event.setAttribute(
            "PodcastEpisodePositionSeconds",
            currentPlaybackPosition.toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS),
        )
        val currentPlaybackProgressPercent = positionPercentage(currentPlaybackPosition, metadata)
        if (currentPlaybackProgressPercent != null) {
            event.setAttribute("PodcastEpisodeProgressPercent", currentPlaybackProgressPercent)
        }
        eventLogger.onEvent(event)
    }

    internal suspend fun podcastEpisode(guid: Guid): PodcastEpisode? {
        // Any other metadata type is treated as null.
        val metadata = bookMetadataProvider.anySourceMetadata(guid).valueOrNull()?.value as? PodcastEpisode

        // A different episode resets the milestone tracking
        if (metadata?.guid != latestMetadata?.guid) {
            // A null lookup also counts as a change after a podcast episode, clearing
            // latestMetadata. Two null lookups in a row compare equal and reset nothing.
            furthestMilestone = ProgressMilestone.Progress0Percent
            latestMetadata = metadata
        }

        return metadata
    }

    internal fun positionPercentage(currentPlaybackPosition: Int, metadata: PodcastEpisode): Int? {
        // Returns null when the episode duration is missing or not positive; events then lack the
        // percent and milestones are skipped.
        val metadataDuration = metadata.audioDuration?.takeIf { it > 0 } ?: return null
        val duration = currentPlaybackPosition.toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS)
        // The duration is used in seconds, like the position. E.g. 90999 ms gives 90 s, and 90 /
        // 1800 * 100 gives 5. The result is not capped at 100.
        return ((duration.toDouble() / metadataDuration) * 100).roundToInt()
    }

    /**
     * Shared by the start, progress, milestone and end events so all of them identify the episode
     * the same way.
     */
    internal fun setBaseAttributes(event: Event, metadata: PodcastEpisode) {
        event.setAttribute("PodcastId", metadata.analyticsData?.rssGuid)
        event.setAttribute("PodcastSeriesTitle", metadata.seriesTitle)
        event.setAttribute("PodcastEpisodeTitle", metadata.title)
        event.setAttribute("PodcastEpisodeAuthor", metadata.authorOrArtist)
        event.setAttribute("PodcastEpisodeDurationSeconds", metadata.audioDuration)
        event.setAttribute("PodcastEpisodeUrl", metadata.audioUrl?.toString())
    }
}
