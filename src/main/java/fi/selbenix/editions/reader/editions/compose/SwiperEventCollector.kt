/*
 * For each position the swiper emits, sends a navigation analytics event, saves reading progress
 * for content pages and hides the soft keyboard. navigationEventForSpread chooses a two-page
 * spread event in landscape and a single-page event otherwise. It subtracts the ads that come
 * before the spread, so content indexes leave ads out.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.ui.platform.SoftwareKeyboardController
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.LegacyEdition
import fi.selbenix.editions.reader.editions.ReadingProgressStore
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderOrientation
import fi.selbenix.editions.reader.editions.compose.layouts.LayoutUtils
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

internal class SwiperEventCollector(
    private val state: EditionsReaderPagesState,
    private val onEvent: (EditionsReaderEvent) -> Unit,
    private val orientation: EditionsReaderOrientation,
    private val keyboardController: SoftwareKeyboardController?,
    private val progressStore: ReadingProgressStore,
    private val edition: LegacyEdition
) : FlowCollector<Position> {

    override suspend fun emit(value: Position) {
        val spreadIndex = state.spreadIndexForPosition(value)
        val index = state.pageIndexForPosition(value)
        // A position without a page index produces no event, no stored progress and no keyboard
        // change.
        if (index == -1) {
            return
        }
        val editionsSpreadModel = state.spreads[spreadIndex]
        val numAdsBeforeSpread = state.numAdsBeforeSpread(editionsSpreadModel)
        // Example: global page index 7 with 2 ads before the spread gives book page index 5; ad
        // spreads store no progress.
        val bookPageIndex = if (editionsSpreadModel.isAd) {
            null
        } else {
            index - numAdsBeforeSpread
        }
        val eventForSpread =
            navigationEventForSpread(state, editionsSpreadModel, index, orientation)
        onEvent(eventForSpread)
        if (bookPageIndex != null) {
            // Throws IllegalArgumentException if edition.id is not a valid UUID string.
            progressStore.storeCurrentIndex(UUID.fromString(edition.id), bookPageIndex)
        }
        if (keyboardController != null) {
            keyboardController.hide()
        }
    }
}

internal fun navigationEventForSpread(
    state: EditionsReaderPagesState,
    model: EditionsSpreadModel,
    globalIndex: Int,
    orientation: EditionsReaderOrientation
): EditionsReaderEvent {
    val adsSkipped = state.numAdsBeforeSpread(model)
    // Landscape spreads report both of their pages; in portrait, and for covers, backs and ads, a
    // single-page event is sent instead.
    val event: EditionsReaderEvent =
        if (model is EditionsSpreadModel.Spread && !LayoutUtils.isPortrait(state.swiperSize)) {
            // The left and right global indexes are looked up again from the page ids rather than
            // taken from globalIndex.
            val leftGlobalIndex = state.pageIndexForPosition(Position(model.leftPageId))
            val rightGlobalIndex = state.pageIndexForPosition(Position(model.rightPageId))
            // Both content indexes subtract the same ad count, because both pages belong to one
            // spread.
            EditionsReaderEvent.DidNavigateToSpread(
                leftPageIndex = leftGlobalIndex,
                leftContentPageIndex = leftGlobalIndex - adsSkipped,
                rightPageIndex = rightGlobalIndex,
                rightContentPageIndex = rightGlobalIndex - adsSkipped,
                state.latestGesture,
                orientation
            )
        } else {
            val indexWithoutAds = if (model.isAd) null else globalIndex - adsSkipped
            EditionsReaderEvent.DidNavigateToPage(
                globalIndex,
                indexWithoutAds,
                state.latestGesture,
                orientation
            )
        }
    return event
}
