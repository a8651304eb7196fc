/*
 * Turns sized feed items into frames. position stacks the rows, placing each item at its column or
 * after the latest carousel card, and turns a sticky item's reserved space into an empty row above
 * or below them. place gives each item a namespace, holding a self map of shared objects and its
 * own data over standard names built once, and placeItem dispatches on the display item kind.
 * Styling items stack or flow their children and fit them to a fixed height, while HStacks line
 * them up horizontally. Each named child is written into the namespace as it is placed, so later
 * sibling expressions can refer to it.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FloatSide
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.StackAlignment

/**
 * The placed rows of a feed, and the sticky item, placed in its slot, if one is set.
 */
data class PlacementOutput(
    val rows: List<List<ListPositionedItem>>,
    val stickyItem: ListPositionedItem?,
)

/**
 * Gives every sized item its frame in the list, row under row, and every display item its frame
 * inside its parent. Children go under each other unless their x, y or midY (or the first
 * position switch whose condition holds) place them; such expressions see the siblings placed
 * before them by id, as frames relative to the item.
 */
class PlacementCalculator internal constructor(
    val analytics: Analytics,
    val assetAccess: AssetAccess,
    val dateFormatters: DateFormatters,
    val functionEnvironment: FunctionEnvironment,
    val layoutSpec: LayoutSpecification,
    val log: StylingLog,
    val makeContext: (EvaluationNamespace) -> EvaluationContext,
    val rounder: (Double) -> Double,
    val scaler: ValueScaler,
    internal val screenLayouter: ScreenLayouter,
    val sdkIntegrations: EvaluationNamespace,
    val sharedState: SharedState,
    val typefaceMetrics: TypefaceMetrics,
) {
    /**
     * Built on first use and then shared by every item this calculator places.
     */
    private val constantNamespace: EvaluationNamespace by lazy {
        MapNamespace(
            StandardNamesKt.makeStandardNames(
                assetAccess, dateFormatters, Fonts(layoutSpec.fonts, assetAccess), functionEnvironment, log, layoutSpec,
                scaler, screenLayouter, typefaceMetrics, screenLayouter.backgroundColor
            )
        )
    }

    fun position(columns: List<ColumnPositionedItem>): PlacementOutput {
        // The first column without a row is the sticky item; any other row-less columns are left
        // out by the row filter below.
        val sticky = columns.firstOrNull { it.row == null }
        val stickySpec = (sticky?.displayItem as? DisplayItem.Styling)?.sticky
        val stickyPlaced = sticky?.let { place(it, screenLayouter.originX(0), 0.0) }
        val origin = screenLayouter.origin
        val separator = screenLayouter.columns?.separator ?: 0.0
        val rows = mutableListOf<List<ListPositionedItem>>()
        var top = origin.y
        // A sticky item that reserves its space keeps the rows clear of its slot.
        if (stickyPlaced != null && stickySpec?.reserveSpace == true && stickySpec.slot == Sticky.Slot.TOP) {
            rows += listOf(emptySpace(origin.y, stickyPlaced.positionedItem.frame.height))
            top += stickyPlaced.positionedItem.frame.height
        }
        // groupBy keeps rows in first-seen order and puts columns with equal row numbers in one
        // row, even when they are not adjacent.
        for ((_, rowItems) in columns.filter { it.row != null }.groupBy { it.row }) {
            // Once a carousel card is placed, each later item in the row starts one separator
            // right of the latest carousel card instead of at its own column.
            var carouselX: Double? = null
            val placed = rowItems.map { column ->
                // Carousel cards follow each other past the screen's columns.
                val x = carouselX ?: screenLayouter.originX(column.column)
                place(column, x, top).also { item ->
                    if (column.item.isInsideCarousel) carouselX = item.positionedItem.frame.maxX + separator
                }
            }
            rows += placed
            top = placed.maxOfOrNull { it.positionedItem.frame.maxY } ?: top
        }
        if (stickyPlaced != null && stickySpec?.reserveSpace == true && stickySpec.slot == Sticky.Slot.BOTTOM) {
            rows += listOf(emptySpace(top, stickyPlaced.positionedItem.frame.height))
        }
        return PlacementOutput(rows, stickyPlaced)
    }

    private fun emptySpace(y: Double, height: Double) =
        ListPositionedItem.EmptyVerticalSpace(
            PositionedEmptyVerticalSpace(LayoutRect(screenLayouter.bounds.x, y, screenLayouter.bounds.width, height), "sticky item space")
        )

    /**
     * The negated x and y passed to placeItem make the frames that children register relative to
     * the item's top left. Example: an item at 16, 200 gives its children origin 0, 0, and a
     * nested styling child at 10, 30 shifts its own children's registered frames by 10, 30.
     */
    private fun place(column: ColumnPositionedItem, x: Double, y: Double): ListPositionedItem {
        val item = column.item
        val self = mutableMapOf<String, Any?>(
            "analytics" to analytics,
            "root" to screenLayouter,
            "sdkIntegrations" to sdkIntegrations,
            "sharedState" to sharedState,
        )
        when (item) {
            is SizedItem.Article -> {
                self["article"] = EvaluationNamespaceArticleWrapper(item.item.articleInfo.article)
                self["articleInfo"] = item.item.articleInfo
            }
            is SizedItem.Title -> self["titleInfo"] = item.item.titleInfo
            is SizedItem.BannerAd -> self["bannerAdInfo"] = item.item.bannerAdInfo
        }
        val namespace = SplitNamespace(constantNamespace, mapOf("self" to self))
        val width = screenLayouter.availableWidth(column.columnSpan)
        // Names that children see are frames relative to the item, so its origin is taken off.
        val positioned = placeItem(column.displayItem, x, y, width, null, namespace, -x, -y)
        return when (item) {
            is SizedItem.Article -> ListPositionedItem.Article(PositionedArticle(item.item, positioned))
            is SizedItem.Title -> ListPositionedItem.SectionTitle(PositionedTitle(item.item, positioned))
            is SizedItem.BannerAd -> ListPositionedItem.BannerAd(PositionedBannerAd(item.item, positioned))
        }
    }

    /**
     * Places one display item with its origin at x, y. width is the room it has when it has no
     * width of its own; originX and originY take the frame to the item's own coordinates.
     */
    private fun placeItem(
        item: DisplayItem,
        x: Double,
        y: Double,
        width: Double,
        height: Double?,
        namespace: SplitNamespace,
        originX: Double,
        originY: Double,
    ): PositionedItem =
        when (item) {
            is DisplayItem.Styling -> placeStyling(item, x, y, width, namespace, originX, originY)
            is DisplayItem.HStack -> placeHStack(item, x, y, namespace, originX, originY)
            is DisplayItem.Alternatives -> {
                // Every alternative is laid out at 0, 0 with the origin moved by x, y, as for
                // children, though only one of them is shown.
                val placed = item.alternatives.map { alternative ->
                    PositionedAlternatives.Placed(alternative.id, placeItem(alternative.item, 0.0, 0.0, width, height, namespace, originX + x, originY + y))
                }
                // The first alternative is the shown one and gives the frame its size; an empty
                // list of alternatives throws here.
                val shown = placed.first()
                PositionedItem(
                    LayoutRect(x, y, shown.item.frame.width, shown.item.frame.height), LayoutRect(0.0, 0.0, shown.item.frame.width, shown.item.frame.height),
                    item, listOf(shown.item), PositionedAlternatives(placed, shown.id)
                )
            }
            is DisplayItem.Spacer -> LayoutRect(x, y, width, height ?: 0.0).let { PositionedItem(it, it.copy(x = 0.0, y = 0.0), item, emptyList()) }
            else -> {
                // Other kinds take their measured nodeSize, or zero without one, and have no
                // children; their inner rect is the frame at 0, 0 less their padding.
                val size = item.nodeSize ?: Size(0.0, 0.0)
                val frame = LayoutRect(x, y, size.width, size.height)
                PositionedItem(frame, frame.copy(x = 0.0, y = 0.0).inset(padding(item)), item, emptyList())
            }
        }

    private fun padding(item: DisplayItem): EdgeInsets = when (item) {
        is DisplayItem.Text -> item.padding
        is DisplayItem.Image -> item.padding
        is DisplayItem.Video -> item.padding
        is DisplayItem.Styling -> item.padding
        is DisplayItem.HStack -> item.padding
        else -> EdgeInsets.zero
    }

    /**
     * When a fixed height is set, the children are placed again after each squeeze and once more
     * to size spacers. minHeight and maxY run in the inner namespace, so they can read the frames
     * that the children registered by id.
     */
    private fun placeStyling(
        item: DisplayItem.Styling,
        x: Double,
        y: Double,
        availableWidth: Double,
        namespace: SplitNamespace,
        originX: Double,
        originY: Double,
    ): PositionedItem {
        val width = item.width ?: availableWidth
        val padding = item.padding
        val innerWidth = width - padding.width
        val context = makeContext(namespace)
        // The bindings take the outer context. The children are placed inside bindings.run, over a
        // namespace that adds the item's sizing names.
        val bindings = Bindings.tryWithSpecBindings(item.bindings, log, context)
        return bindings.run(SplitNamespace(namespace, item.sizingNames)) { inner ->
            var children = item.children
            var placed = placeChildren(item, children, innerWidth, null, inner, originX + x, originY + y)
            val fixedHeight = item.height
            if (fixedHeight != null) {
                // Content too tall for a fixed height is squeezed: the children named in
                // squeezeOrder give up height in that order until it fits.
                for (id in item.squeezeOrder) {
                    // Example: a fixed height of 100, bottom padding of 10 and children reaching
                    // 120 give an overflow of 30. A 50-point child is then limited to 20 and all
                    // children are placed again, and the overflow is measured afresh for the next
                    // id.
                    val overflow = (placed.maxOfOrNull { it.frame.maxY } ?: 0.0) - (fixedHeight - padding.bottom)
                    if (overflow <= 0.0) break
                    val index = children.indexOfFirst { it.nodeId == id }
                    // An id that is not among the direct children, or a child without a measured
                    // size, is skipped.
                    val size = children.getOrNull(index)?.nodeSize ?: continue
                    children = children.toMutableList().also { it[index] = it[index].limitHeight(size.height - overflow) }
                    placed = placeChildren(item, children, innerWidth, null, inner, originX + x, originY + y)
                }
                // Spacers share what is left of a fixed height.
                val spacers = children.count { it is DisplayItem.Spacer }
                // Example: a fixed height of 200, bottom padding of 10 and children reaching 130
                // leave 60, so two spacers get 30 each; in the earlier passes the spacers were 0
                // high.
                val left = fixedHeight - padding.bottom - (placed.maxOfOrNull { it.frame.maxY } ?: padding.top)
                if (spacers > 0 && left > 0.0) {
                    placed = placeChildren(item, children, innerWidth, left / spacers, inner, originX + x, originY + y)
                }
            }
            val contentHeight = (placed.maxOfOrNull { it.frame.maxY } ?: padding.top) + padding.bottom
            // A minHeight that evaluates to null counts as 0, and a non-number throws BadType out
            // of this method. minHeight wins over a fixed height, so a fixed 50 with a minHeight
            // of 80 gives 80.
            val minHeight = item.minHeight?.let { evaluate(it, makeContext(inner))?.let { forceAsDouble(it) } } ?: 0.0
            var height = maxOf(fixedHeight ?: contentHeight, minHeight)
            // maxY caps the bottom of the item within its parent.
            item.maxY?.let { evaluate(it, makeContext(inner))?.let { forceAsDouble(it) } }?.let { maxY -> height = minOf(height, maxOf(0.0, maxY - y)) }
            val frame = LayoutRect(x, y, width, rounder(height))
            PositionedItem(frame, frame.copy(x = 0.0, y = 0.0).inset(padding), item, placed)
        }
    }

    /**
     * Places children in order, top to bottom by default or left to right in wrapping rows under
     * FlowHorizontal. It returns one frame per child in the children's order.
     */
    private fun placeChildren(
        parent: DisplayItem.Styling,
        children: List<DisplayItem>,
        innerWidth: Double,
        spacerHeight: Double?,
        namespace: SplitNamespace,
        originX: Double,
        originY: Double,
    ): List<PositionedItem> {
        val padding = parent.padding
        val placed = mutableListOf<PositionedItem>()
        var cursorY = padding.top
        var rowStart = 0
        var cursorX = padding.leading
        val flow = parent.childLayout is DisplayItem.Styling.ChildLayout.FlowHorizontal
        for (child in children) {
            val size = child.nodeSize
            val position = position(child, namespace)
            val childWidth = size?.width ?: (child as? DisplayItem.Styling)?.width ?: innerWidth
            // A flow row wraps only when it already holds an item, so a child wider than the whole
            // row still goes on the current empty row.
            if (flow && cursorX > padding.leading && cursorX + childWidth > padding.leading + innerWidth) {
                centerRow(placed, rowStart, innerWidth, padding.leading)
                nameRow(children, placed, rowStart, namespace, originX, originY)
                cursorY = placed.maxOf { it.frame.maxY }
                cursorX = padding.leading
                rowStart = placed.size
            }
            val float = (child as? DisplayItem.Styling)?.float
            val defaultX = if (float == FloatSide.RIGHT) padding.leading + innerWidth - childWidth else cursorX
            // An explicit x is rounded. An explicit y wins over midY, which centres the child's
            // measured height on it: midY 50 with height 20 gives y 40.
            val childX = position.x?.let { rounder(it) } ?: defaultX
            val defaultY = position.midY?.let { it - (size?.height ?: 0.0) / 2.0 } ?: cursorY
            val childY = position.y ?: defaultY
            val spacer = if (child is DisplayItem.Spacer) spacerHeight ?: 0.0 else null
            val positioned = placeItem(child, childX, rounder(childY), innerWidth, spacer, namespace, originX, originY)
            placed += positioned
            // Registers the frame relative to the list item, plus any text baselines, so later
            // siblings' expressions can use it. Under flow these frames are taken before centring,
            // and nameRow replaces them.
            child.nodeId?.let { id ->
                val baseline = (child as? DisplayItem.Text)
                namespace.set(
                    id, ArticleRelativePositionedItem(
                        positioned.frame.moving(originX, originY), baseline?.textFirstBaseline, baseline?.textLastBaseline
                    )
                )
            }
            // Under flow the cursor moves to the child's right edge with no gap. Otherwise a child
            // that does not float pushes cursorY down to its bottom, and a floating one leaves the
            // cursors alone, so the next child starts level with it.
            if (flow) cursorX = positioned.frame.maxX else if (float == null) cursorY = maxOf(cursorY, positioned.frame.maxY)
        }
        if (flow) {
            centerRow(placed, rowStart, innerWidth, padding.leading)
            nameRow(children, placed, rowStart, namespace, originX, originY)
        }
        return placed
    }

    /**
     * Moves one flow row right by half the unused width, taking the last child's right edge as the
     * row's end. Example: innerWidth 300, leading 10 and last maxX 210 give used 200 and a shift
     * of 50.
     */
    private fun centerRow(placed: MutableList<PositionedItem>, from: Int, innerWidth: Double, leading: Double) {
        if (from >= placed.size) return
        val used = placed[placed.size - 1].frame.maxX - leading
        val shift = rounder((innerWidth - used) / 2.0)
        for (i in from until placed.size) placed[i] = placed[i].copy(frame = placed[i].frame.moving(shift, 0.0))
    }

    private fun nameRow(children: List<DisplayItem>, placed: List<PositionedItem>, from: Int, namespace: SplitNamespace, originX: Double, originY: Double) {
        for (i in from until placed.size) children[i].nodeId?.let { id ->
            val baseline = children[i] as? DisplayItem.Text
            namespace.set(
                id, ArticleRelativePositionedItem(
                    placed[i].frame.moving(originX, originY), baseline?.textFirstBaseline, baseline?.textLastBaseline
                )
            )
        }
    }

    /**
     * The frame takes the item's own width and height, not its children's extent. Children go left
     * to right, spacing apart, each given its measured width as its room.
     */
    private fun placeHStack(item: DisplayItem.HStack, x: Double, y: Double, namespace: SplitNamespace, originX: Double, originY: Double): PositionedItem {
        val padding = item.padding
        val innerHeight = item.height - padding.height
        fun first(child: DisplayItem) = (child as? DisplayItem.Text)?.textFirstBaseline ?: ((child.nodeSize?.height ?: 0.0) / 2.0)
        fun last(child: DisplayItem) = (child as? DisplayItem.Text)?.textLastBaseline ?: ((child.nodeSize?.height ?: 0.0) / 2.0)
        val firstBaseline = item.children.maxOfOrNull(::first) ?: 0.0
        val lastBaseline = item.children.maxOfOrNull(::last) ?: 0.0
        var cursorX = padding.leading
        val placed = item.children.map { child ->
            val height = child.nodeSize?.height ?: 0.0
            val childY = padding.top + when (item.stackAlignment) {
                StackAlignment.TOP -> 0.0
                StackAlignment.MIDDLE -> (innerHeight - height) / 2.0
                StackAlignment.BOTTOM -> innerHeight - height
                // Example: a text with first baseline 12 beside a 40-high image, whose baseline
                // counts as 20: the line sits at 20, so the text goes 8 down and the image stays
                // at the top.
                StackAlignment.FIRST_BASELINE -> firstBaseline - first(child)
                StackAlignment.LAST_BASELINE -> lastBaseline - last(child)
            }
            placeItem(child, cursorX, rounder(childY), child.nodeSize?.width ?: 0.0, null, namespace, originX + x, originY + y).also {
                cursorX = it.frame.maxX + item.spacing
            }
        }
        val frame = LayoutRect(x, y, item.width, item.height)
        return PositionedItem(frame, frame.copy(x = 0.0, y = 0.0).inset(padding), item, placed)
    }

    private class Position(val x: Double?, val y: Double?, val midY: Double?)

    /**
     * The first position switch whose condition holds gives the position; without one, the item's
     * own x, y and midY do.
     */
    private fun position(item: DisplayItem, namespace: SplitNamespace): Position {
        /**
         * Each source is a list of condition, x, y and midY; the own lists have no condition.
         * Styling items take midY only from a switch, HStacks never have one, and other kinds have
         * no position expressions.
         */
        val (switches, own) = when (item) {
            is DisplayItem.Text -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, item.midY)
            is DisplayItem.Image -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, item.midY)
            is DisplayItem.Video -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, item.midY)
            is DisplayItem.Rectangle -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, item.midY)
            is DisplayItem.Html -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, item.midY)
            is DisplayItem.Styling -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, it.midY) } to listOf(item.x, item.y, null)
            is DisplayItem.HStack -> item.positionSwitch?.map { listOf(it.condition, it.x, it.y, null) } to listOf(item.x, item.y, null)
            else -> null to listOf(null, null, null)
        }
        val context = makeContext(namespace)
        val chosen = switches?.firstOrNull { (condition) ->
            try {
                evaluateConditional(condition!!, context)
            } catch (e: Exception) {
                log.warn("Error evaluating position switch condition", e)
                false
            }
        }?.drop(1) ?: own
        /**
         * A null result means the default for that coordinate. An expression that throws,
         * including one that gives a non-number, is logged and also falls back to the default.
         */
        fun value(node: ExpressionTreeNode?): Double? = try {
            node?.let { evaluate(it, context) }?.let { forceAsDouble(it) }
        } catch (e: Exception) {
            log.warn("Error evaluating position", e, mapOf("expression" to node!!))
            null
        }
        return Position(value(chosen[0]), value(chosen[1]), value(chosen[2]))
    }
}
