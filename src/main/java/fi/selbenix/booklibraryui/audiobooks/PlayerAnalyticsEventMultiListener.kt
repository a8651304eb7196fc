package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/**
 * Forwards each player analytics event to every added listener, in the order they were added.
 */
class PlayerAnalyticsEventMultiListener : PlayerAnalyticsEventListener {
    private val listeners = LinkedHashSet<PlayerAnalyticsEventListener>()

    /** Dispatches over a copy, so a listener may add or remove listeners while it runs. */
    private fun postEvent(body: (PlayerAnalyticsEventListener) -> Unit) {
        listeners.toSet().forEach(body)
    }

    fun addListener(listener: PlayerAnalyticsEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerAnalyticsEventListener) {
        listeners.remove(listener)
    }

    /** Only BillingAnalyticsLogger listeners take extra attributes. */
    @Suppress("UNCHECKED_CAST")
    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any?>?) {
        listeners.toSet().filterIsInstance<BillingAnalyticsLogger>().forEach {
            it.extraAttributes = extraAttributes as Map<String, Any>?
        }
    }

    override fun onTrackPlaybackDidProgress(guid: Guid, time: Int) = postEvent { it.onTrackPlaybackDidProgress(guid, time) }

    override fun onPlaybackDidProgress(guid: Guid, time: Int) = postEvent { it.onPlaybackDidProgress(guid, time) }

    override fun onDidStartPlayback(guid: Guid, time: Int) = postEvent { it.onDidStartPlayback(guid, time) }

    override fun onDidStartTrackPlayback(guid: Guid, time: Int) = postEvent { it.onDidStartTrackPlayback(guid, time) }

    override fun onDidEndTrackPlayback(guid: Guid, time: Int) = postEvent { it.onDidEndTrackPlayback(guid, time) }

    override fun onDidEndPlayback(guid: Guid, time: Int) = postEvent { it.onDidEndPlayback(guid, time) }
}
