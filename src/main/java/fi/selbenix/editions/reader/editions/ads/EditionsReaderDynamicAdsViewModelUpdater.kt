/*
 * Inserts a two-part dynamic ad into a reader's spread list as the user navigates, and publishes
 * each rebuilt model through a state flow. handleNavigation counts the page view, which may queue
 * a flight from the provider. It then either places a pending ad around the current page or moves,
 * trims or removes an ad already placed. Pending flights, inserted ads, seen ads and the last
 * counted id persist in the shared state between calls.
 */
package fi.selbenix.editions.reader.editions.ads

import fi.selbenix.editions.reader.editions.EditionsAd
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EditionsReaderDynamicAdsViewModelUpdater(
    private val originalViewModel: EditionsReaderModel,
    currentViewModel: EditionsReaderModel = originalViewModel,
    private val dynamicAdProvider: EditionsDynamicAdProviderInterface,
    private val state: DynamicAdsState = DynamicAdsState(),
) {
    /**
     * Seeded with currentViewModel, which may differ from originalViewModel; every later value is
     * a copy of originalViewModel with rebuilt spreads.
     */
    private val viewModelMutableStateFlow = MutableStateFlow(currentViewModel)
    val viewModelSharedFlow: SharedFlow<EditionsReaderModel> = viewModelMutableStateFlow.asSharedFlow()

    /**
     * A view counts only on a non-ad spread other than the last counted one; a null flight still
     * marks the spread as counted.
     */
    private fun accountPageView(page: Int) {
        if (adAwaitingImpression()) {
            return
        }

        val spread = viewModelMutableStateFlow.value.spreads.getOrNull(page) ?: return
        if (!spread.isAd && spread.id != state.lastCountedId) {
            val flight = dynamicAdProvider.nextFlight()

            state.lastCountedId = spread.id

            if (flight != null) {
                state.pendingFlights.add(flight)
            }
        }
    }

    // The reader has to see any inserted ads before new page views are counted.
    private fun adAwaitingImpression(): Boolean {
        if (state.pendingFlights.isNotEmpty()) {
            // The ad is insertable, it is pending.
            return true
        }

        if (state.insertedAds.isEmpty()) {
            return false
        }

        // An inserted ad stays unseen while no seen ad shares its left half's id.
        state.insertedAds.forEach { ad ->
            if (
                state.adsSawByTheUser.all {
                    it.leftAd.id != ad.leftAd.id
                }
            ) {
                return true
            }
        }

        return false
    }

    private fun adIsContiguous(ad: InsertedAd, spreadLeft: EditionsSpreadModel?, spreadRight: EditionsSpreadModel?) =
        spreadLeft != null && spreadLeft.id in ad.spreadIds ||
            spreadRight != null && spreadRight.id in ad.spreadIds

    private fun adSpreadHasBeenSeen(spread: EditionsSpreadModel) =
        state.adsSawByTheUser.any { spread.id in it.spreadIds }

    /**
     * Works on a fresh copy of the original spreads, so no earlier insertion carries over. The
     * flight leaves the queue only if at least one half was placed; otherwise it is retried on the
     * next navigation.
     */
    private fun insertPendingAd(page: Int) {
        val flight = state.pendingFlights.firstOrNull() ?: return
        val currentSpread = originalViewModel.spreads.getOrNull(page) ?: return
        val ad =
            InsertedAd(
                EditionsSpreadModel.Ad(EditionsAd.Dynamic(flight)),
                EditionsSpreadModel.Ad(EditionsAd.Dynamic(flight)),
            )

        val originalSpreads = originalViewModel.spreads.toMutableList()

        if (originalSpreads.placeClampSides(page, ad)) {
            state.pendingFlights.removeAt(0)
            state.insertedAds.add(ad)

            viewModelMutableStateFlow.value = originalViewModel.copy(spreads = originalSpreads)
        }
    }

    /**
     * Reads noAdsAfter from the page that ends the spread: the cover or back page itself, or a
     * two-page spread's right page; a missing page or an ad spread allows ads.
     */
    private fun noAdsAfterLastPage(spread: EditionsSpreadModel) =
        when (spread) {
            is EditionsSpreadModel.Cover -> originalViewModel.edition.page(spread)?.noAdsAfter ?: false
            is EditionsSpreadModel.Back -> originalViewModel.edition.page(spread)?.noAdsAfter ?: false
            is EditionsSpreadModel.Spread -> originalViewModel.edition.rightPage(spread)?.noAdsAfter ?: false
            is EditionsSpreadModel.Ad -> false
        }

    /**
     * The left half goes just before the spread at page and the right half just after it, each
     * only where the spread before it allows ads after itself; nothing goes after the last index.
     * Example: [A,B,C,D] at page 2 gives [A,B,L,C,R,D]. A false result means the list is
     * unchanged.
     */
    private fun MutableList<EditionsSpreadModel>.placeClampSides(page: Int, ad: InsertedAd): Boolean {
        val toTheLeft = getOrNull(page - 1)
        val currentSpread = getOrNull(page)

        val placeToTheLeft = toTheLeft?.let { !noAdsAfterLastPage(it) } ?: false

        // do not add to the end of list
        val placeToTheRight = currentSpread?.let { page < size - 1 && !noAdsAfterLastPage(it) } ?: false

        // Early exit
        if (!placeToTheRight && !placeToTheLeft) {
            return false
        }

        val toTheLeftIndex = page
        val toTheRightIndex = toTheLeftIndex + 1

        if (placeToTheLeft) {
            add(toTheLeftIndex, ad.leftAd)
        }

        if (placeToTheRight) {
            // The current spread has shifted one step right if the left part was inserted
            add(if (placeToTheLeft) toTheRightIndex + 1 else toTheRightIndex, ad.rightAd)
        }

        return true
    }

    private fun spreadToTheLeft(page: Int) =
        if (page > 0) viewModelMutableStateFlow.value.spreads[page - 1] else null

    private fun spreadToTheRight(page: Int) =
        if (page < viewModelMutableStateFlow.value.spreads.size - 1) {
            viewModelMutableStateFlow.value.spreads[page + 1]
        } else {
            null
        }

    fun handleNavigation(page: Int) {
        accountPageView(page)
        // With no ad in the list, a queued flight, possibly just added by accountPageView, is
        // placed around this page.
        if (state.insertedAds.isEmpty()) {
            // Going normally
            insertPendingAd(page)
            return
        }

        val originalSpreads = viewModelMutableStateFlow.value.spreads.toMutableList()
        val currentSpread = originalSpreads.getOrNull(page) ?: return

        if (currentSpread.isAd && adSpreadHasBeenSeen(currentSpread)) {
            // This is an ad and user has seen it
            return
        } else if (currentSpread.isAd && !adSpreadHasBeenSeen(currentSpread)) {
            // The first arrival on an unseen half drops the other half and marks the ad as seen,
            // which, with no flights pending, lets page views be counted again.
            val adBeingSeen =
                state.insertedAds.find { currentSpread.id in it.spreadIds } ?: return
            val otherPart = adBeingSeen.other(currentSpread)

            originalSpreads.removeAll { it.id == otherPart.id }
            state.adsSawByTheUser.add(adBeingSeen)

            viewModelMutableStateFlow.value = originalViewModel.copy(spreads = originalSpreads)
            return
        } else if (!currentSpread.isAd && state.adsSawByTheUser.isNotEmpty()) {
            // Once neither neighbour of this regular spread belongs to the seen ad, the ad is
            // removed and both lists are cleared, so a new flight can be inserted.
            val adBeingSeen = state.adsSawByTheUser.first() // TODO: Read all items from this list
            if (
                !adIsContiguous(
                    adBeingSeen,
                    spreadToTheLeft(page),
                    spreadToTheRight(page),
                )
            ) {
                originalSpreads.removeAll { it.id in adBeingSeen.spreadIds }
                state.adsSawByTheUser.clear()
                state.insertedAds.clear()

                viewModelMutableStateFlow.value = originalViewModel.copy(spreads = originalSpreads)
                return
            }
        } else if (!currentSpread.isAd && state.insertedAds.isNotEmpty()) {
            val adBeingSeen =
                state.insertedAds.first() // TODO: Read all items from this list
            var adjustedPage = page

            // An unseen ad follows the reader: each of its halves before page shifts the current
            // spread right, so adjustedPage is the spread's index after removal. Example:
            // [A,L,B,R,C,D] at page 4 gives 2, then [A,B,L,C,R,D].
            originalSpreads.forEachIndexed { index, spread ->
                if (spread.id in adBeingSeen.spreadIds && index < page) {
                    adjustedPage--
                }
            }

            originalSpreads.removeAll { it.id in adBeingSeen.spreadIds }
            originalSpreads.placeClampSides(adjustedPage, adBeingSeen)

            viewModelMutableStateFlow.value = originalViewModel.copy(spreads = originalSpreads)
        }
    }
}
