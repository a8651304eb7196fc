/*
 * Builds a composition view model right away and publishes it through a BehaviorSubject. It then
 * fetches recommendations for the composition's members, finds metadata for the recommended guids,
 * and publishes a second view model that includes them. Metadata for guids already covered by the
 * composition's books comes from the composition, and only the remaining guids are requested from
 * the app content provider. The latest subject and a waiting flag persist between calls. While a
 * fetch is still running, a repeated request for an equal view model returns the existing subject
 * instead of starting another fetch.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsResult
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleSource
import fi.selbenix.rxjava.subjects.BehaviorSubject

class CompositionViewModelProvider {
    /**
     * Subject created by the most recent call to viewModel. The viewModel property reads its
     * current value, which is null until the first call.
     */
    private var latestViewModel: BehaviorSubject<CompositionViewModel>? = null
    /**
     * Set when a fetch starts and cleared when its subscriber runs, whether the fetch succeeded or
     * failed; the clearing happens on the UI scheduler.
     */
    private var waitingForRecommendations: Boolean = false
    private val recommendationsFetch: ProviderSingleOptionalWrapper<CompositionRecommendationsFetch> =
        Provider.recommendationsFetch
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider

    val viewModel: CompositionViewModel?
        get() = latestViewModel?.value

    private fun fetchRecommendations(members: List<CompositionMember>): Single<Map<CompositionMember, RecommendationsResult>> =
        recommendationsFetch.single
            .flatMap { fetch ->
                fetch.fetchRecommendationsFor(members)
            }

    private fun Optional<CompositionRecommendationsFetch>.fetchRecommendationsFor(members: List<CompositionMember>): Single<Map<CompositionMember, RecommendationsResult>> =
        value?.fetchRecommendations(members) ?: Single.just(mapOf())

    private fun Map<CompositionMember, List<RecommendationsWithMetadata>>?.hasRecommendations(): Boolean =
        !this.isNullOrEmpty() && values.any { recommendations -> recommendations.isNotEmpty() }

    fun viewModel(
        compositionModel: CompositionModel,
        showHeader: Boolean = false,
        showFooter: Boolean = false
    ): CurrentValueObservable<CompositionViewModel> {
        val viewModel: CompositionViewModel =
            CompositionViewModel.fromComposition(compositionModel, showHeader, showFooter)

        fun update(
            subject: BehaviorSubject<CompositionViewModel>,
            recommendations: Map<CompositionMember, List<RecommendationsWithMetadata>>
        ) {
            subject.onNext(
                CompositionViewModel.fromComposition(
                    compositionModel,
                    recommendations,
                    showHeader,
                    showFooter
                )
            )
        }

        // Reuse happens only while a fetch is in flight and the new model equals the latest one.
        // Once the fetch finishes, every call builds a new subject and fetches again.
        latestViewModel?.let {
            if (waitingForRecommendations &&
                viewModel.composition == it.value.composition &&
                viewModel == it.value
            ) {
                return CurrentValueObservable(it)
            }
        }

        val subject = BehaviorSubject.create<CompositionViewModel>()
        latestViewModel = subject
        // The model without recommendations is emitted before the fetch begins, so subscribers see
        // the composition immediately.
        subject.onNext(viewModel)
        waitingForRecommendations = true
        fetchRecommendations(viewModel.composition.members)
            // The recommendations arrive on the download's thread; the view model is the main thread's.
            .observeOn(UiScheduler.scheduler)
            .flatMap { result -> recommendationsWithMetadata(result, compositionModel) }
            .subscribe { recommendations, throwable ->
                waitingForRecommendations = false
                // A null or empty result leaves the initial model in place. NoRequestsException is
                // logged only at debug level, and any other error is logged as a warning.
                if (recommendations.hasRecommendations()) {
                    update(subject, requireNotNull(recommendations))
                } else if (throwable is CompositionRecommendationsFetch.NoRequestsException) {
                    Log.debug { noRecommendationsMessage() }
                } else if (throwable != null) {
                    Log.warn(throwable)
                }
            }
            .ignoreDisposable()
        // Later calls replace latestViewModel, but this subject still receives the result of its
        // own fetch.
        return CurrentValueObservable(subject)
    }

    private fun noRecommendationsMessage() = "no recommendations requests"

    private fun recommendationsWithMetadata(
        recommendationsPerMember: Map<CompositionMember, RecommendationsResult>,
        compositionModel: CompositionModel
    ): Single<Map<CompositionMember, List<RecommendationsWithMetadata>>> {
        // Collects the guids of every titled list of every member; for one member with lists [a,b]
        // and [b,c] this gives [a,b,b,c], which distinct reduces to [a,b,c].
        val rawRecommendations = recommendationsPerMember.values
            .flatMap { it.recommendations }
            .flatMap { it.recommendations }

        val recommendationsItemGuids = rawRecommendations.distinct()
        val booksInComposition = compositionModel.books(recommendationsItemGuids)
        val metadataForItemGuids = booksInComposition.flatMap { book -> book.guids() }
        // With [a,b,c] and a composition book covering b, only [a,c] is requested.
        val remainingIdsFetch = recommendationsItemGuids.minus(metadataForItemGuids.toSet())

        Log.debug { booksInComposition.metadataFoundMessage() }
        Log.debug { remainingIdsFetch.remainingIdsMessage() }

        return appContentProvider.single
            .flatMap(itemMetadataSource(remainingIdsFetch))
            .map { mergedMetadataList(it) }
            // Metadata already in the composition wins over fetched metadata for the same guid.
            .map { metadataByGuid(it + booksInComposition) }
            .map { attachMetadata(recommendationsPerMember, it) }
    }

    private fun List<Metadata>.metadataFoundMessage() = "Metadata found in composition: $size"

    private fun List<Guid>.remainingIdsMessage() = "Remaining ids to fetch: $size"

    private fun mergedMetadataList(it: List<Metadata>) = it.mergeMetadataToList()

    private fun itemMetadataSource(remainingIds: List<Guid>): (AppContentProvider) -> SingleSource<List<Metadata>> = {
        it.itemMetadata(remainingIds)
    }

    private fun attachMetadata(
        recommendationsPerMember: Map<CompositionMember, RecommendationsResult>,
        metadataByGuid: Map<Guid, Metadata>
    ): Map<CompositionMember, List<RecommendationsWithMetadata>> =
        recommendationsPerMember.mapValues {
            // Each titled list keeps its guid order but drops guids with no metadata, so a list
            // can end up empty, and hasRecommendations then counts it as none.
            it.value.recommendations.map { recommendations ->
                RecommendationsWithMetadata(
                    title = recommendations.title,
                    items = recommendations.recommendations.mapNotNull { guid ->
                        metadataByGuid[guid]
                    }
                )
            }
        }

    /**
     * associateBy keeps the last entry for a repeated guid, so the order of the list passed in
     * decides which metadata is kept.
     */
    private fun metadataByGuid(previousMetadata: List<Metadata>): Map<Guid, Metadata> =
        previousMetadata.associateBy { it.guid }
}
