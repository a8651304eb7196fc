/*
 * Writes a "Did Download Offline Content" event with the current cache size each time the caching
 * status goes from IsCaching to Inactive. Nothing is sent until listenTo starts collecting in the
 * given scope.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.EventWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningFold

internal class SettingsNewsCacheAnalytics(
    private val cacheSize: () -> Number,
    private val eventWriter: EventWriter,
    private val scope: CoroutineScope,
) {

    private fun sendAnalytics() {
        // The size is read when the event is sent, not when the status changed.
        val size = cacheSize().toLong()
        eventWriter.write(
            Event.create("Did Download Offline Content")
                .withAttribute("OfflineContentCacheSize", size)
        )
    }

    fun listenTo(flow: Flow<SettingsNewsCache.CachingStatus>) {
        // Each status is paired with whether the previous one was IsCaching and this one is
        // Inactive. The initial null means the first status never counts, so IsCaching, Inactive
        // sends once.
        flow.runningFold(
            // Specifies the initial accumulator
            false to null as SettingsNewsCache.CachingStatus?,
        ) { (_, lastState), status ->
            Pair(
                lastState is SettingsNewsCache.CachingStatus.IsCaching &&
                    status is SettingsNewsCache.CachingStatus.Inactive,
                status,
            )
        }.map {
            it.first
        }.onEach {
            if (it) {
                sendAnalytics()
            }
        }.launchIn(scope)
    }
}
