package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsItem

/**
 * Runs sizing, column positioning and placement, then reruns the whole pipeline with extra
 * modifiers until no new ones are produced.
 */
class Driver(
    val columnCalc: ColumnPositionCalculator,
    val log: StylingLog,
    val placementCalculator: PlacementCalculator,
    val screenLayouter: ScreenLayouter,
    val sharedState: SharedState,
    val sizeCalculator: SizeCalculator
) {
    /**
     * Keys read from the shared state during any pass, since the same instance is handed to the
     * calculators.
     */
    val accessedStateKeys: Set<String>
        get() = sharedState.accessedKeys

    fun process(items: List<NewsItem>, spec: LayoutSpecification) =
        process(itemInfos(items, screenLayouter), spec)

    /**
     * Each recursive call starts again from the original item infos. Recursion ends only because
     * the contains checks become true once the added modifiers are present.
     */
    private fun process(
        itemInfos: List<ItemInfo>,
        spec: LayoutSpecification,
        modifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty
    ): PlacementOutput {
        val displayItems = sizeCalculator.displayItems(itemInfos, modifiers)
        val columns = columnCalc.position(displayItems)

        val layoutModifiers = spec.layoutModifiers

        // Omitting placeholders changes sizes and columns, so this check comes before placement,
        // and that pass's columns are thrown away.
        layoutModifiers.removeAdjacentPlaceholderImages?.let { maxSpread ->
            if (!modifiers.containsOmitPlaceholder) {
                val omitModifiers = makeOmitAdjacentModifiers(maxSpread, columns)
                if (omitModifiers.isNotEmpty())
                    return process(itemInfos, spec, modifiers.adding(omitModifiers))
            }
        }

        val result = placementCalculator.position(columns)

        // Carousel and group heights are only known after placement, so they are applied through
        // one more full pass.
        if (!modifiers.containsForceHeight) {
            // Forces a single height on the articles of each carousel.
            val carouselModifiers = if (layoutModifiers.forceUniformHeightInCarousel) {
                makeForceHeightModifiers(findCarousels(result.rows))
            } else emptyList()

            // The code here that builds groups does not care if articles are in carousels or not.
            // A row is taken into a group when its first article matches the group.
            val groups = layoutModifiers.forceUniformHeight.map { group ->
                result.rows.mapNotNull { row ->
                    row.mapNotNull { column -> column.article }.takeIf { articles ->
                        val article = articles.firstOrNull()?.articleItem?.articleInfo?.article
                        // A row with no articles, or whose first article lacks article info, never
                        // matches a group.
                        val typeMatch = article != null && article.layoutStyle == group.listLayoutStyle
                        val collectionMatch = !group.requireCollection || article?.collectionTitle != null
                        typeMatch && collectionMatch
                    }
                }
            }

            // The `groups` list contains lists of rows of articles.
            // In this list containment, the outer list aligns with `forceUniformHeight`
            // while the inner list holds the rows whose first article has the group's `listLayoutStyle`.

            val newModifiers =
                groups.map(::makeForceHeightModifiers).flatten() + carouselModifiers
            if (newModifiers.isNotEmpty()) {
                // The new force-height modifiers go before the existing ones. Earlier omit
                // modifiers are kept, so the omit step does not run again.
                return process(
                    itemInfos,
                    spec,
                    StylingLayoutModifiers(newModifiers + modifiers.modifiers)
                )
            }
        }

        return result
    }
}
