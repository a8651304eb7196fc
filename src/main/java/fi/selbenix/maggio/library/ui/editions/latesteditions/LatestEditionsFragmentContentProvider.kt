/*
 * Builds the latest-editions content by fetching the newest edition for each configured product
 * tag whenever the editions source signals an update, then publishes it on a shared flow. Each
 * update launches a coroutine in the given scope that queries main, featured-candidate and
 * secondary tags, keeps only candidates inside their featured window, and emits one combined
 * object.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import fi.selbenix.common.Log
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsStandalone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LatestEditionsFragmentContentProvider(
    private val config: LatestEditionsFragmentConfig,
    private val editionsStandalone: EditionsStandalone,
    private val scope: CoroutineScope,
) {
    /**
     * With no replay, an emission made while nobody collects is dropped, and late collectors wait
     * for the next update.
     */
    private val contentMutableFlow = MutableSharedFlow<LatestEditionsContent>()

    val contentFlow = contentMutableFlow.asSharedFlow()

    init {
        // Content is built only in response to updates, so nothing is emitted until updateFlow
        // emits.
        editionsStandalone.updateFlow.onEach {
            updateContent()
        }.launchIn(scope)
    }

    /**
     * Turns the callback query into a suspending call that resolves to null on a missing edition,
     * a failed result or a thrown exception.
     */
    private suspend fun latestEditionForProduct(product: String) = suspendCoroutine<Edition?> { continuation ->
        try {
            editionsStandalone.editions.editionProvider.editions(listOf(product), limit = 1).next { editions ->
                continuation.resume(editions.getOrNull()?.editions?.firstOrNull())
            }
        } catch (e: Throwable) {
            Log.warn(e)
            continuation.resume(null)
        }
    }

    private fun updateContent() {
        scope.launch {
            // Lookups run one after another, and tags with no edition are dropped, so the list can
            // be shorter than the configured tags.
            val mainEditions = config.mainProductTags.mapNotNull { latestEditionForProduct(it) }
            val secondary = config.publishDateAdditionalSecondaryProductTags?.mapNotNull { latestEditionForProduct(it) } ?: emptyList()
            val secondaryEditions = config.secondaryProductTags?.mapNotNull { latestEditionForProduct(it) } ?: emptyList()

            val now = Date()
            val calendarTimeZone = config.publishDateTimezone ?: "UTC"
            val calendar = GregorianCalendar(TimeZone.getTimeZone(calendarTimeZone)).also {
                it.time = now
            }

            // Keep editions whose featured period contains the current moment
            val featuredEditions = secondary.filter {
                val featuredUntil = it.featuredUntil
                // An edition dated yesterday and featured until tomorrow is kept; one without
                // featuredUntil never is.
                it.date <= now && featuredUntil != null && now <= featuredUntil
            }

            val content = LatestEditionsContent(mainEditions, featuredEditions, secondaryEditions)
            contentMutableFlow.emit(content)
        }
    }
}
