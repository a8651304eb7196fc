/*
 * Turns player callbacks into billing analytics events: book progress events for about every 30
 * seconds played, and one track-played event once a track reaches about 30 seconds of listening.
 * Open book intervals live in bookStates and open track intervals in trackStates, both keyed by
 * guid, so start, progress and end callbacks must arrive in that order for a span to be measured.
 * Every event goes through sendAnalyticsEvent, which drops it when the config flag is off and adds
 * extraAttributes to it.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore
import fi.selbenix.common.rx.subscribeBy
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

class BillingAnalyticsLogger(private val adManager: AdManager) : PlayerAnalyticsEventListener {
    private var latestMetadata: Metadata? = null
    private val bookStates = mutableMapOf<Guid, PlayerAnalyticsState>()
    private val trackStates = mutableMapOf<Guid, PlayerAnalyticsState>()

    /**
     * The flag is read on every send, so a config change applies to the next event; a missing
     * config means no events are sent.
     */
    private val sendAudioBillingEvents: Boolean
        get() {
            val config = Provider.configStore.get() as ConfigStore<BooksConfig>?
            return config?.config?.sendAudioBillingEvents ?: false
        }

    /**
     * These are merged into the labels of every event sent, and they replace any label with the
     * same key.
     */
    var extraAttributes: Map<String, Any>? = null

    override fun onDidStartPlayback(guid: Guid, time: Int) {
        Log.verbose { "time: $time, guid: $guid" }
        bookStates[guid] = PlayerAnalyticsState(time)
    }

    override fun onDidStartTrackPlayback(guid: Guid, time: Int) {
        Log.debug { "track: $guid, start time: $time" }

        // A start at 0 means the track plays from the top, so all other track states are dropped
        // and a fresh state begins with nothing played.
        if (time == 0) {
            trackStates.clear()
            trackStates[guid] = PlayerAnalyticsState(time, 0)
            return
        }

        val state = trackStates[guid]

        // A resume only continues a track that is already tracked; once a track is reported it is
        // removed, so it is not counted again until it restarts at 0.
        if (state != null) {
            state.startTime = time
        } else {
            Log.debug { "No existing state or track already played for track: $guid" }
        }
    }

    override fun onDidEndPlayback(guid: Guid, time: Int) {
        Log.verbose { "time: $time, guid: $guid" }

        val state = bookStates[guid] ?: return
        if (state.hasStartTime) {
            logProgressEvent(guid, time - state.startTime)
            state.startTime = -1
        }
        bookStates.remove(guid)
    }

    override fun onDidEndTrackPlayback(guid: Guid, time: Int) {
        Log.debug { "track: $guid, time: $time" }

        trackStates[guid]?.apply {
            if (hasStartTime) {
                // Time adds up across pauses: with 20000 ms already played, a resume at 50000 that
                // ends at 60000 brings the total to 30000 and fires the played event.
                timePlayed += time - startTime
                startTime = -1
                checkTrackTimePlayed(timePlayed, guid)
            }
        }
    }

    override fun onPlaybackDidProgress(guid: Guid, time: Int) {
        bookStates[guid]?.let { state ->
            // Report progress roughly every 30 seconds of playback
            if (state.hasStartTime && time >= state.startTime + 29999) {
                logProgressEvent(guid, time - state.startTime)
                state.startTime = time
            }
        }
    }

    override fun onTrackPlaybackDidProgress(guid: Guid, time: Int) {
        val state = trackStates[guid] ?: return

        if (state.hasStartTime) {
            // The open interval is added to the stored total without saving it, so the event can
            // fire while the track is still playing.
            val totalTimePlayed = state.timePlayed + (time - state.startTime)
            checkTrackTimePlayed(totalTimePlayed, guid)
        }
    }

    private fun checkTrackTimePlayed(time: Int, guid: Guid) {
        if (time >= 29999) {
            logTrackPlayedEvent(guid)
            trackStates.remove(guid)
        }
    }

    private fun logProgressEvent(guid: Guid, timePlayed: Int) {
        // Spans of half a second or less are skipped; a span of 1499 ms is reported as 1 second
        // after rounding.
        if (timePlayed <= 500) {
            return
        }

        Log.debug { "guid: $guid, duration: ${timePlayed / 1000.0f} seconds" }

        val timePlayedSeconds = (timePlayed / 1000.0f).roundToInt()
        val categories = JSONArray().apply {
            put("audio")
            put("progress")
        }

        val labels = JSONObject().apply {
            put("guid", guid.toString())
            put("seconds", timePlayedSeconds)
        }

        val latestMetadata = latestMetadata

        // Cached metadata is reused only when its guid matches; otherwise the metadata is fetched
        // asynchronously and cached, and a failed fetch still sends the event as "book".
        if (latestMetadata != null && latestMetadata.guid == guid) {
            sendAnalyticsEvent(
                if (latestMetadata.isPodcast) "podcast" else "book",
                labels,
                categories
            )
        } else {
            Provider.bookMetadataProvider.single
                .flatMap { it.anySourceMetadata(guid) }
                .subscribeBy(
                    onError = {
                        sendAnalyticsEvent("book", labels, categories)
                    },
                    onSuccess = { (metadata) ->
                        this.latestMetadata = metadata
                        sendAnalyticsEvent(
                            if (metadata?.isPodcast == true) {
                                "podcast"
                            } else {
                                "book"
                            },
                            labels,
                            categories
                        )
                    }
                )
        }
    }

    private fun logTrackPlayedEvent(guid: Guid) {
        Log.debug { guid.toString() }
        val categories = JSONArray().apply {
            put("song")
            put("played")
        }
        val labels = JSONObject().apply {
            put("guid", guid.toString())
        }

        // Track events always use the "book" event name.
        sendAnalyticsEvent("book", labels, categories)
    }

    private fun sendAnalyticsEvent(eventName: String, labels: JSONObject, categories: JSONArray) {
        if (!sendAudioBillingEvents) return

        extraAttributes?.let {
            for (key in it.keys) {
                labels.put(key, it[key])
            }
        }

        InternalAccessor.addAnalyticsEventInternal(adManager, eventName, categories, labels)
    }
}
