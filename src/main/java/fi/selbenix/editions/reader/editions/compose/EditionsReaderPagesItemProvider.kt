/*
 * Supplies a lazy layout with the reader's spreads, reading the item count, keys, content types
 * and per-index attributes from the shared pages state. Item builds a SpreadInteractor and picks a
 * composable by spread kind, while getItemsIndexesInRange reports which laid-out items touch a
 * rectangle.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.EditionsLink
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.LegacyEdition
import fi.selbenix.editions.reader.editions.analytics.AnalyticsCollector

public class EditionsReaderPagesItemProvider(
    private val state: EditionsReaderPagesState,
    private val analyticsCollector: AnalyticsCollector,
    private val onLinkClicked: (EditionsLink) -> Unit,
    private val touchConnection: TouchConnection,
    private val edition: LegacyEdition,
    private val bookmarksGateway: BookmarksGateway?
) : LazyLayoutItemProvider {

    /**
     * The count is read once at construction, so the provider must be rebuilt if the state's item
     * count changes.
     */
    override val itemCount: Int = state.numItems

    @Composable
    public override fun Item(index: Int, key: Any) {
        // Attributes and spreads are indexed in parallel, and index must be valid in both lists or
        // the lookup throws.
        val itemAttrs = state.layoutInfo.value.attributes[index]
        val zoom = itemAttrs.zoom

        val swiperSize = state.layoutInfo.value.swiperSize

        val transition = state.layoutInfo.value.transition

        val spread = state.spreads[index]

        // Records whether the current position's content lies in this spread and passes that flag
        // to the interactor.
        val containsModelItemId = spread.contentIds.contains(state.currentPosition.modelItemId)

        val interactor = SpreadInteractor(bookmarksGateway, analyticsCollector.didStartFillingCrossword, edition,
            state.imageProvider, containsModelItemId, onLinkClicked, transition, swiperSize, zoom)

        when (spread) {
            is EditionsSpreadModel.Back -> {
                BackSpread(spread, itemAttrs, interactor)
            }
            is EditionsSpreadModel.Cover -> {
                CoverSpread(spread, itemAttrs, interactor)
            }
            is EditionsSpreadModel.Spread -> {
                SpreadItem(spread, itemAttrs, interactor)
            }
            is EditionsSpreadModel.Ad -> {
                // Ad spreads do not use the interactor and instead receive the viewport size,
                // touch connection and transition directly.
                AdSpread(spread, viewportSize = swiperSize, touchConnection = touchConnection, layoutTransition = transition)
            }
        }
    }

    override fun getContentType(index: Int): Any? {
        return state.spreads[index]::class.java
    }

    /**
     * Returns -1 when no spread has the key, as indexOfFirst does.
     */
    override fun getIndex(key: Any): Int {
        val pos = state.spreads.indexOfFirst {
            it.id == key
        }
        return pos
    }

    public fun getItemsIndexesInRange(singlePage: Rect): List<Int> {
        val elementsInPage = mutableListOf<Int>()
        // A linear scan over every item's rectangle, in which an item that only partly overlaps
        // the page still counts; results stay in ascending index order.
        state.layoutInfo.value.attributes.forEachIndexed { index, element ->
            val elementRect = element.rect

            if (elementRect intersects singlePage) {
               elementsInPage.add(index)
            }
        }

        return elementsInPage
    }

    override fun getKey(index: Int): Any {
        return state.spreads[index].id
    }
}
