/*
 * Turns reader progress callbacks into analytics events. onPresented creates a state for each
 * book, onDidProgress sends only forward movement as a delta through the ad manager, and
 * onDismissed drops the state. Progress for a book that was never presented, or was already
 * dismissed, is ignored.
 */
package fi.selbenix.booklibraryui.epub3

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.InternalAccessor
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import org.json.JSONArray
import org.json.JSONObject

class BillingAnalyticsLogger(
        private val adManager: AdManager
): Epub3EventListener {

    /**
     * Copied into every event's attributes after guid and progress, so a key named guid or
     * progress replaces those values.
     */
    var extraAttributes: Map<String, Any?>? = null

    private val states: MutableMap<Guid, BookState> = mutableMapOf()

    private fun logEvent(guid: Guid, progress: Double, previousProgress: Double) {
        val progressDelta = progress - previousProgress
        Log.verbose { "$guid, progress: $progress, previousProgress: $previousProgress, progress delta: $progressDelta" }
        val eventName = JSONArray().apply {
            put("epub")
            put("progress")
        }
        val eventAttributes = JSONObject().apply {
            put("guid", guid.toString())
            put("progress", progressDelta)
            extraAttributes?.keys?.forEach { key: String ->
                put(key, extraAttributes!![key])
            }
        }
        InternalAccessor.addAnalyticsEventInternal(adManager, "book", eventName, eventAttributes)
    }

    override fun onDidProgress(guid: Guid, progress: Double, shouldNotLog: Boolean) {
        Log.verbose { "$guid, progress: $progress, should not log: $shouldNotLog" }
        val state = states[guid] ?: return
        // The first report after presenting only sets the baseline, so 0.2 then 0.5 logs one event
        // with delta 0.3. Backward moves and suppressed reports still update the stored progress.
        if (state.hasProgress && progress > state.progress && !shouldNotLog) {
            logEvent(guid, progress, state.progress)
        }
        state.progress = progress
    }

    override fun onPresented(guid: Guid) {
        Log.verbose { "$guid" }
        states[guid] = BookState.create()
    }

    override fun onDismissed(guid: Guid) {
        Log.verbose { "$guid" }
        states.remove(guid)
    }

    override fun onDidComplete(guid: Guid) {}

    data class BookState(var progress: Double) {
        companion object {
            fun create(): BookState {
                // -1 marks "no progress yet", because hasProgress only accepts values of 0 or
                // more.
                return BookState(progress = -1.0)
            }
        }

        val hasProgress: Boolean
            get() = this.progress >= 0
    }
}
