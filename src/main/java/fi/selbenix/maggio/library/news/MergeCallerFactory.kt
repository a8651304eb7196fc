package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.UrlSingleFactory
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single

/**
 * Makes the merge caller of a feed's merge configuration once the merge assets (from the asset
 * pack) are at hand.
 */
class MergeCallerFactory(
    private val mergeSingle: Single<MergeAssetAccess>,
    private val backgroundScheduler: Scheduler,
    private val factory: UrlSingleFactory,
) {
    fun make(config: NewsFeedMergeConfiguration): Single<MergeCaller> =
        mergeSingle.map { assetAccess ->
            MergeCaller(assetAccess, config, scheduler = backgroundScheduler, urlSingleFactory = factory)
        }
}
