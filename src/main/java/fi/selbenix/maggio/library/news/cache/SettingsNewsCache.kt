/*
 * Tracks one cache operation from the Settings screen at a time as a state flow. cache() starts
 * the precacher and turns its progress into the IsCaching state. cancel() marks the state
 * IsCancelling and cancels the job. delete() clears and vacuums the cache in the background. The
 * caching and delete paths each end in Inactive. cachingStatus shows progress without the job and
 * also feeds the analytics helper.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.EventWriter
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.news.cache.ManualNewsOfflinePrecacher.CacheProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Handles the offline caching of news from the Settings screen.
 */
internal class SettingsNewsCache(
    scope: CoroutineScope,
    writer: EventWriter,
    private val newsCache: NewsCache,
    private val offlineCacher: ManualNewsOfflinePrecacher
) {

    /**
     * Adds Dispatchers.Default to the caller's context, so the caller's Job stays the parent and
     * cancelling it stops this work too.
     */
    private val scope = CoroutineScope(scope.coroutineContext + Dispatchers.Default)

    sealed class State {

        data object Inactive : State()

        data class IsCaching(
            val caching: Caching
        ) : State()

        data class IsCancelling(
            val caching: Caching
        ) : State()

        data object IsDeleting : State()

        val isInactive: Boolean
            get() = this is Inactive

        val cachingStatus: CachingStatus
            get() = when (this) {
                is Inactive -> CachingStatus.Inactive
                is IsCaching -> CachingStatus.IsCaching(caching.progress)
                is IsCancelling -> CachingStatus.IsCancelling(caching.progress)
                is IsDeleting -> CachingStatus.IsDeleting
            }

        fun updateCacheProgress(progress: CacheProgress): State {
            // Progress only counts while caching. In any other state, including IsCancelling, the
            // update is dropped and the same state is returned.
            val state = this as? IsCaching ?: return this

            val caching = state.caching

            // Failed items count as done. For example, 3 completed plus 1 failed out of 8 gives
            // 0.5.
            val progressValue =
                if (progress.total > 0) {
                    (progress.completed + progress.failed).toDouble() / progress.total
                } else {
                    // A total of zero would divide by zero, so progress stays at 0.0.
                    0.0
                }

            val newCaching =
                caching.copy(
                    progress = progressValue
                )

            return IsCaching(newCaching)
        }
    }

    private val stateFlow = MutableStateFlow<State>(State.Inactive)

    sealed interface CachingStatus {

        data object Inactive : CachingStatus

        data object IsDeleting : CachingStatus

        data class IsCaching(
            val progress: Double // 0.0 .. 1.0
        ) : CachingStatus

        data class IsCancelling(
            val progress: Double // 0.0 .. 1.0
        ) : CachingStatus

    }

    val cachingStatus: Flow<CachingStatus> =
        stateFlow.map { it.cachingStatus }

    data class Caching(
        val progress: Double, // 0.0 .. 1.0
        val job: Job
    )

    /**
     * A missing file size is reported as 0.
     */
    val cacheSize: Long
        get() = newsCache.getFileSize() ?: 0L

    private val newsCacheAnalytics = SettingsNewsCacheAnalytics(
        {
            // Read through a lambda, so analytics gets the current size on each call instead of a
            // value fixed at construction.
            cacheSize
        },
        writer,
        scope
    ).also { analytics ->
        analytics.listenTo(cachingStatus)
    }

    /**
     * These are used only for the ManualNewsOfflinePrecacher.
     */
    fun updateCacheProgress(progress: CacheProgress) {
        stateFlow.value = stateFlow.value.updateCacheProgress(progress)
    }

    fun cache() {
        // Any state other than Inactive, deleting included, makes this call do nothing.
        if (!stateFlow.value.isInactive) { // Doesn't allow concurrent operations
            return
        }

        val job = scope.launchWithOuterScope {
            offlineCacher.cache()
                .collect {
                    updateCacheProgress(it)
                }
        }

        // Set after the launch because Caching has to hold the job it was given.
        stateFlow.value = State.IsCaching(
            Caching(progress = 0.0, job)
        )

        // Runs on normal end, cancellation or failure. If the job has already finished, the
        // handler fires at once, so the state can't be left at IsCaching.
        job.invokeOnCompletion {
            stateFlow.value = State.Inactive
        }
    }

    fun cancel() {
        val state = stateFlow.value as? State.IsCaching ?: return

        // Only switches if the state is unchanged since it was read. The job is cancelled either
        // way, and its completion handler then sets Inactive.
        stateFlow.compareAndSet(state, State.IsCancelling(state.caching))

        state.caching.job.cancel()
    }

    fun delete() {
        stateFlow.value = State.IsDeleting
        scope.launchWithOuterScope {
            try {
                newsCache.deleteAll()
                newsCache.vacuum()
            } catch (t: Throwable) {
                Log.warn(t)
            }
            stateFlow.value = State.Inactive
        }
    }

}
