/*
 * Turns a list of news items into positioned layout rows. The top-level functions first regroup
 * the raw items into a flat list of item infos. That regrouping forms collection and list-group
 * runs, can reorder small groups into two columns, and inserts title entries. Driver.process then
 * sizes those infos, assigns them to columns and places them. It may re-run the whole pipeline
 * from the same infos with extra styling modifiers: once to omit placeholder images from rows made
 * only of them, and once to force uniform heights. Later passes carry the earlier modifiers
 * forward in the modifier set.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.maggio.library.news.NewsItem
import fi.selbenix.maggio.library.news.NewsSectionFeedArticle
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import kotlin.math.ceil

/**
 * Runs one layout pass in a fixed order: sizing, then column assignment, then placement.
 */
internal class Driver(
    val columnCalc: ColumnPositionCalculator,
    val log: StylingLog,
    val placementCalculator: PlacementCalculator,
    val screenLayouter: ScreenLayouter,
    val sharedState: SharedState,
    val sizeCalculator: SizeCalculator
) {
    /**
     * Reads the key set straight from the sharedState given at construction, so checking it after
     * process shows which keys that instance recorded.
     */
    val accessedStateKeys: Set<String>
        get() = sharedState.accessedKeys

    /**
     * Regroups the raw items once, then starts the recursive pass with no modifiers.
     */
    fun process(items: List<NewsItem>, spec: LayoutSpecification) =
        process(items.itemInfos(screenLayouter), spec)

    /**
     * Every return either gives a placement result or recurses with a larger modifier set.
     * Recursion stays bounded only if containsOmitPlaceholder and containsForceHeight become true
     * once those modifiers are present.
     */
    private fun process(
        itemInfos: List<ItemInfo>,
        spec: LayoutSpecification,
        modifiers: StylingLayoutModifiers = StylingLayoutModifiers.empty
    ): PlacementOutput {
        val displayItems = sizeCalculator.displayItems(itemInfos, modifiers)
        val columns = columnCalc.position(displayItems)

        val layoutModifiers = spec.layoutModifiers

        // Rows are checked only when the config sets this value and no omit modifiers are active
        // yet. The check uses column positions, before any placement.
        layoutModifiers.removeAdjacentPlaceholderImages?.let { maxSpread ->
            if (!modifiers.containsOmitPlaceholder) {
                val omitModifiers = makeOmitAdjacentModifiers(maxSpread, columns)
                if (omitModifiers.isNotEmpty())
                    // Restarts from sizing so the omitted placeholders change item sizes. The
                    // placement of the discarded pass is never computed.
                    return process(itemInfos, spec, modifiers.adding(omitModifiers))
            }
        }

        val result = placementCalculator.position(columns)

        if (!modifiers.containsForceHeight) {
            // Forces a single height on the articles of each carousel.
            val carouselModifiers = if (layoutModifiers.forceUniformHeightInCarousel) {
                // Heights come from the placement result, which is why force-height modifiers are
                // built only after position has run.
                makeForceHeightModifiers(result.rows.findCarousels())
            } else emptyList()

            // The code here that builds groups does not care if articles are in carousels or not.
            // A row is taken into a group when its first article matches the group.
            val groups = layoutModifiers.forceUniformHeight.map { group ->
                result.rows.mapNotNull { row ->
                    row.mapNotNull { column -> column.article }.takeIf { articles ->
                        val article = articles.firstOrNull()?.articleItem?.articleInfo?.article
                        // Only a row's first article decides the match. A row with no articles
                        // gives a null article and is never taken. With requireCollection set, a
                        // row whose first article has the right style but no collectionTitle is
                        // skipped.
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
            // New force-height modifiers go before the existing ones. Omit modifiers from an
            // earlier pass stay in the set, so the next pass keeps them.
            if (newModifiers.isNotEmpty()) {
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

/**
 * Joins the predicates with OR. For an empty list the result is false for every item.
 */
private fun <T> List<(T) -> Boolean>.anyPredicate(): (T) -> Boolean = { item -> any { predicate -> predicate(item) } }

/**
 * Ads never match. Two articles match when title, subtitle and icon asset all compare equal, so
 * two articles with none of these set also count as one collection.
 */
private fun areInSameCollection(first: NewsItem, second: NewsItem): Boolean =
    if (first.itemType == NewsItem.NewsItemType.AD || second.itemType == NewsItem.NewsItemType.AD) {
        false
    } else if (first is NewsSectionFeedArticle && second is NewsSectionFeedArticle) {
        first.collectionTitle == second.collectionTitle
            && first.collectionSubtitle == second.collectionSubtitle
            && first.collectionIconAsset == second.collectionIconAsset
    } else {
        false
    }

/**
 * Needs equal layoutStyle. Only the first item's title is tested for emptiness, so if it has no
 * list group title, any second article with the same style matches whatever its own title.
 */
private fun areInSameListGroup(first: NewsItem, second: NewsItem): Boolean =
    if (first.itemType == NewsItem.NewsItemType.AD || second.itemType == NewsItem.NewsItemType.AD) {
        false
    } else if (first is NewsSectionFeedArticle && second is NewsSectionFeedArticle) {
        if (first.layoutStyle != second.layoutStyle) {
            false
        } else {
            if (first.listGroupTitle.isNullOrEmpty()) {
                true
            } else {
                first.listGroupTitle == second.listGroupTitle
            }
        }
    } else {
        false
    }

/**
 * Keeps only the article cells of each row and selects rows whose first article is in a carousel.
 * Rows without articles drop out because firstOrNull gives null.
 */
internal fun List<List<ListPositionedItem>>.findCarousels(): List<List<PositionedArticle>> =
    mapNotNull { row ->
        row.mapNotNull { item ->
            item.article
        }
    }.filter {
        it.firstOrNull()?.isInsideCarousel == true
    }

/**
 * The items pass through collectChildren and duplicate removal, are split into runs and optionally
 * reordered. Each run is then turned into infos, title groups are inserted, and everything is
 * flattened into one list.
 */
internal fun List<NewsItem>.itemInfos(layouter: ScreenLayouter): List<ItemInfo> {
    val groups = modifiedItemGroups(collectChildren(this.toList()).removeTopLevelDuplicatesOfChildItems().toTypedArray().splitGroups(), layouter)

    // Only articles advance this counter, so indexInFeed numbers articles across all groups and
    // skips ads.
    var flatIndex = 0
    return groups.mapIndexed { groupIndex, items ->
        when (items.firstOrNull()?.itemType ?: return@mapIndexed emptyList<ItemInfo>()) {
            NewsItem.NewsItemType.ARTICLE -> {
                // A group grows past one item only when splitGroups pairs two
                // NewsSectionFeedArticle items, which is what these casts rely on.
                val firstArticle = items.first() as NewsSectionFeedArticle
                // columnIndex wraps the position within the group. With 3 columns, indexInGroup 4
                // gives column 1.
                items.mapIndexed { indexInGroup, newsItem ->
                    val article = newsItem as NewsSectionFeedArticle
                    ArticleInfo(
                        article = article,
                        groupIndex,
                        groupSize = items.size,
                        indexInFeed = flatIndex++,
                        indexInGroup = indexInGroup,
                        isFirstInGroup = indexInGroup == 0,
                        isLastInGroup = indexInGroup == items.count() - 1,
                        grouping = when {
                            // The first matching branch wins, giving the order carousel, then
                            // collection, then small group.
                            article.listLayoutStyleType == NewsListCellLayoutStyle.CAROUSEL_CARD && firstArticle.collectionTitle != null -> ArticleGrouping.INSIDE_CAROUSEL
                            article.isInsideCarousel -> ArticleGrouping.INSIDE_CAROUSEL
                            article.collectionTitle != null -> ArticleGrouping.INSIDE_COLLECTION
                            // A small group counts only when the group's first article has a list
                            // group title.
                            article.listLayoutStyleType == NewsListCellLayoutStyle.SMALL_GROUP_ITEM && firstArticle.listGroupTitle != null -> ArticleGrouping.INSIDE_SMALL_GROUP
                            else -> ArticleGrouping.UNGROUPED
                        },
                        columnIndex = indexInGroup % layouter.numberOfColumns,
                    )
                }.map<ArticleInfo, ItemInfo> { ItemInfo.Article(it)  }
            }
            // Ad groups become banner infos with no index or grouping data.
            NewsItem.NewsItemType.AD -> {
                items.mapIndexed { _, newsItem ->
                    BannerAdInfo(bannerAd = (newsItem as NewsBannerAd))
                }.map<BannerAdInfo, ItemInfo> { ItemInfo.BannerAd(it) }
            }
        }
    }.insertTitles().flatten()
}

private fun List<List<ItemInfo>>.insertTitles(): List<List<ItemInfo>> {
    // The fold carries the output list and the first article of the latest article group. Ad
    // groups leave that article unchanged, so a collection interrupted by an ad gets no second
    // title.
    return fold(mutableListOf<List<ItemInfo>>() to null as NewsSectionFeedArticle?) { (groups, previousArticle), infos ->
        val firstItem = infos.firstOrNull()
        if (firstItem is ItemInfo.Article) {
            val article = firstItem.info
            val collectionTitle = article.article.collectionTitle
            val isDifferentCollection =
                if (previousArticle != null) !areInSameCollection(previousArticle, article.article)
                else true
            val listGroupTitle = article.article.listGroupTitle

            when {
                // A carousel title is added for every carousel group, with no comparison to the
                // previous article.
                article.isInsideCarousel && collectionTitle != null -> {
                    groups.add(
                        listOf(
                            ItemInfo.Title(
                                info = TitleInfo(
                                    title = collectionTitle,
                                    subtitle = null,
                                    brandImage = null,
                                    type = TitleType.CAROUSEL,
                                    articleInfo = article,
                                ),
                            ),
                        ),
                    )
                }
                // A collection title appears only when the collection differs from the previous
                // article group's, or when there is no previous article.
                article.isInsideCollection && isDifferentCollection && collectionTitle != null -> {
                    groups.add(
                        listOf(
                            ItemInfo.Title(
                                info = TitleInfo(
                                    title = collectionTitle,
                                    subtitle = article.article.collectionSubtitle,
                                    brandImage = article.article.collectionIconAsset,
                                    type = TitleType.COLLECTION,
                                    articleInfo = article,
                                ),
                            ),
                        ),
                    )
                }
                // A small-group title is added whenever the article is in a small group and has a
                // list group title.
                article.isInsideSmallGroup && listGroupTitle != null -> {
                    groups.add(
                        listOf(
                            ItemInfo.Title(
                                info = TitleInfo(
                                    title = listGroupTitle,
                                    subtitle = null,
                                    brandImage = null,
                                    type = TitleType.SMALL_LIST_GROUP,
                                    articleInfo = article,
                                ),
                            ),
                        ),
                    )
                }
            }
            // The group always follows its title group, if one was added.
            groups.add(infos)

            groups to article.article
        } else {
            groups.add(infos)
            groups to previousArticle
        }
    }.first
}

// An article takes part in a carousel when it is laid out as a carousel card.
private val NewsSectionFeedArticle.isInsideCarousel: Boolean
    get() = listLayoutStyleType == NewsListCellLayoutStyle.CAROUSEL_CARD

/**
 * The very first item always starts a new group. After that, both the list-group test and the
 * collection test must pass.
 */
private fun shouldExtendGroup(lastItem: NewsItem?, incomingItem: NewsItem): Boolean {
    return if (lastItem == null) false
    else areInSameListGroup(lastItem, incomingItem) && areInSameCollection(lastItem, incomingItem)
}

/**
 * Groups are collected as a side effect: each new group is appended when created and then filled
 * in place, and fold's own result is unused. For example, [A, B, ad, C], with A and B sharing a
 * list group and collection, gives [[A, B], [ad], [C]].
 */
private fun Array<NewsItem>.splitGroups(): List<List<NewsItem>> {
    val groups = mutableListOf<MutableList<NewsItem>>()
    var lastItem: NewsItem? = null

    fold(mutableListOf<NewsItem>()) { lastGroup, article ->
        val group = if (shouldExtendGroup(lastItem, article)) {
            lastGroup.add(article)
            lastGroup
        } else mutableListOf(article).also {
            groups.add(it)
        }
        lastItem = article
        group
    }
    return groups
}

private fun modifiedItemGroups(groups: List<List<NewsItem>>, layouter: ScreenLayouter): List<List<NewsItem>> {
    // A null rule keeps the groups as built.
    return when (safeSmallGroupItemReordering(layouter)) {
        null -> groups
        LayoutModifiers.SmallGroupItemReordering.Rule.FLOW_TWO_COLUMNS -> groups.reorderArticlesIntoTwoColumns()
    }
}

/**
 * Any exception from reading the layouter's rule is logged and treated as no reordering.
 */
private fun safeSmallGroupItemReordering(layouter: ScreenLayouter): LayoutModifiers.SmallGroupItemReordering.Rule? =
    try { layouter.smallGroupItemReordering }
    catch (e: Exception) {
        Log.warn("Error in small group item reordering", e)
        null
    }

// Interleaves the first and second halves of a small group so its items flow across two columns.
private fun List<List<NewsItem>>.reorderArticlesIntoTwoColumns() : List<List<NewsItem>> = map { group ->
    val firstItem = group.firstOrNull()
    // Empty groups and ad groups pass through unchanged.
    if (firstItem == null || firstItem is NewsBannerAd) {
        return@map group
    }

    val firstArticle = (firstItem as? NewsSectionFeedArticle) ?: return@map group
    val articles = group.map { it as NewsSectionFeedArticle }
    val groupCount = group.count()

    // Only small-group runs of four or more items are reordered.
    if (firstArticle.listLayoutStyleType != NewsListCellLayoutStyle.SMALL_GROUP_ITEM || groupCount < 4) {
        return@map group
    }

    // For 5 items 1 to 5: count is 3, the halves are [1,2,3] and [4,5,null], and the result is
    // 1,4,2,5,3. Read row by row in two columns, this shows 1,2,3 down the first column and 4,5
    // down the second.
    val count = ceil(groupCount / 2.0).toInt()
    val firstHalf = articles.take(count)
    val secondHalf = articles.drop(count).toMutableList<NewsSectionFeedArticle?>().apply {
        // With an odd count the second half is one short. A null pads it so zip keeps the last
        // first-half item.
        if (size < firstHalf.count()) add(null)
    }
    // Holds for every size, since ceil makes the first half equal to the second or one longer.
    require(firstHalf.count() == secondHalf.size)
    return@map firstHalf.zip(secondHalf).fold(mutableListOf<NewsItem>()) { list, pair ->
        val (first, second) = pair
        list.addAll(if (second == null) {
            listOf(first)
        } else {
            listOf(first, second)
        })
        list
    }
}

/**
 * Returns null for an empty list; otherwise a single pass finds both ends.
 */
private fun List<Double>.minMax(): MinMax? {
    val first = firstOrNull() ?: return null
    var min: Double = first
    var max: Double = first

    forEach { value ->
        min = minOf(min, value)
        max = maxOf(max, value)
    }
    return MinMax(min = min, max = max)
}

/**
 * For each row of two or more articles, every article is forced to the tallest frame height in
 * that row. Heights 120, 150 and 90 all become 150. Single-article rows produce nothing, and
 * modifiers name articles by originalIndex.
 */
internal fun makeForceHeightModifiers(carousels: List<List<PositionedArticle>>): List<StylingLayoutModifier> {
    fun List<PositionedArticle>.toMinMax(): MinMax? {
        if (size < 2) return null
        return map { positionedArticle ->
            positionedArticle.positionedItem.frame.height
        }.minMax()
    }

    fun List<PositionedArticle>.forceHeightModifiers(): List<StylingLayoutModifier> {
        val minMax = toMinMax()?.max ?: return emptyList()
        val modifierList = mutableListOf<StylingLayoutModifier>()
        forEach { article ->
            modifierList.add(StylingLayoutModifier.ForceHeight(originalIndex = article.articleItem.articleInfo.article.originalIndex, height = minMax))
        }
        return modifierList
    }

    return carousels.fold(mutableListOf<StylingLayoutModifier>()) { list, item ->
        list.addAll(item.forceHeightModifiers())
        list
    }
}

/**
 * Builds one predicate per configured image id. A row is selected when, for some id, every item in
 * it contains an image with that id. Every article in a selected row gets an OmitPlaceholder,
 * non-article cells are dropped, and an empty id list selects nothing.
 */
internal fun makeOmitAdjacentModifiers(adjacentRemoval: LayoutModifiers.AdjacentPlaceholderImageRemoval, columns: List<ColumnPositionedItem>): List<StylingLayoutModifier> {
    val removeRowsWhenOnlyPlaceholders = adjacentRemoval.id.map {  rowHasOnlyPlaceholders(it) }.anyPredicate()
    // Rows are keyed by row number, and items without a row share the null key.
    return columns.groupBy { it.row }
        .filter(removeRowsWhenOnlyPlaceholders)
        .values.flatten()
        .map { it.item.article?.articleInfo?.article?.originalIndex }
        .filterNotNull()
        .map { StylingLayoutModifier.OmitPlaceholder(it) }
}

private fun rowHasOnlyPlaceholders(id: String): (Map.Entry<Int?, List<ColumnPositionedItem>>) -> Boolean {
    val hasPlaceholder = id.image()
    return { (_, items) ->
        items.all { row ->
            hasPlaceholder(row.displayItem)?.image != null
        }
    }
}

/**
 * Searches depth first for the first Image whose id equals the receiver string. It descends
 * through Styling and HStack children and each alternative's item; every other kind yields null.
 */
private fun String.image(): (DisplayItem) -> DisplayItem.Image? {
    fun findImage(item: DisplayItem): DisplayItem.Image? = when (item) {
        is DisplayItem.Image -> if (item.id != this) null else item
        is DisplayItem.Text -> null
        is DisplayItem.Styling -> item.children.map { findImage(it) }.firstOrNull { it != null }
        is DisplayItem.HStack -> item.children.map { findImage(it) }.firstOrNull { it != null }
        is DisplayItem.Video -> null
        is DisplayItem.Spacer -> null
        is DisplayItem.Rectangle -> null
        is DisplayItem.Html -> null
        is DisplayItem.Alternatives -> item.alternatives.map { findImage(it.item) }.firstOrNull { it != null }
    }

    return { item -> findImage(item) }
}
