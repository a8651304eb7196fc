/*
 * Picks the first screen layout whose condition holds and turns its column settings into the
 * geometry used to place content on screen. `make` first tests each layout's conditional against a
 * minimal context holding only `self.view` and standard functions. It then builds a full namespace
 * from self values, spec colors, standard functions, template macros, the text size multiplier and
 * bindings, and evaluates column sizes and the background color against it. The resulting object
 * keeps those inputs and recomputes bounds, column count, column origins and widths from
 * `viewInfo`, `rootWidth` and `columns` on every access. As an `EvaluationNamespace`, it also
 * exposes `columnCount`, `width` and `contentAreaWidth` to expressions.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.LayoutModifiers
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.ScreenLayout
import fi.selbenix.common.appconfig.n3k.ScreenLayoutContentNode
import kotlin.math.ceil
import kotlin.math.floor

internal class ScreenLayouter(
    val assetAccess: AssetAccess,
    val bindings: Bindings,
    val columns: Columns?,
    val dateFormatters: DateFormatters,
    val functionEnvironment: FunctionEnvironment,
    val layoutSpec: LayoutSpecification,
    val scaler: ValueScaler,
    val screenLayout: ScreenLayoutContentNode,
    val typefaceMetrics: TypefaceMetrics,
    val viewInfo: ViewInfo,
    val backgroundColor: DisplayColorVariants?
) : EvaluationNamespace {

    companion object {
        /**
         * Gives null with no warning when the layout has no background color node or the node
         * evaluates to null. A value of another type, or an exception during evaluation, is logged
         * as a warning and also gives null.
         */
        private fun makeBackgroundColor(
            layout: ScreenLayout,
            log: StylingLog,
            context: EvaluationContext
        ): DisplayColorVariants? {
            val backgroundColorNode = layout.content.backgroundColor
            if (backgroundColorNode != null) {
                try {
                    val backgroundColor = evaluate(backgroundColorNode, context)
                    if (backgroundColor != null) {
                        val displayColorVariants = backgroundColor as? DisplayColorVariants
                        if (displayColorVariants != null) {
                            return displayColorVariants
                        } else {
                            log.warn("Expected a ${DisplayColorVariants::class.simpleName} value as background color, found $backgroundColor")
                        }
                    }
                } catch (e: Exception) {
                    log.warn(
                        "Failed to evaluate background color for screen layout",
                        e,
                        mapOf("screenLayout.content" to layout.content)
                    )
                }
            }
            return null
        }

        /**
         * Returns null when no screen layout's conditional holds. Bindings are evaluated against a
         * context that does not yet contain them; they are then added to the namespaces, so the
         * column sizes and background color can refer to them.
         */
        fun make(
            access: AssetAccess,
            formatters: DateFormatters,
            environment: FunctionEnvironment,
            specification: LayoutSpecification,
            log: StylingLog,
            sectionInfo: FeedSectionInfo,
            viewInfo: ViewInfo,
            textSizeMultiplier: Double,
            metrics: TypefaceMetrics
        ): ScreenLayouter? {
            val scaler = ValueScaler(viewInfo.scale, textSizeMultiplier)
            val rootContext = DefaultContext(
                access,
                formatters,
                Fonts(emptyList(), access),
                scaler,
                MapNamespace(),
                metrics
            )

            // The first matching layout wins, so the order in the specification matters. A
            // conditional that throws counts as false, and that layout is skipped.
            val layout = specification.screenLayouts.firstOrNull { layout ->
                evaluateConditional(
                    node = layout.conditional,
                    environment = environment,
                    info = viewInfo,
                    log = log,
                    function = { namespace -> rootContext.withOverlayNamespace(namespace) }
                )
            } ?: return null

            val namespaces = mutableMapOf<String, Any?>()
            // A layout's own `rootWidth` takes precedence over the view width for
            // `self.rootWidth`.
            val rootWidth = layout.content.rootWidth ?: viewInfo.bounds.width
            namespaces["self"] = mutableMapOf<String, Any?>().apply {
                this["rootWidth"] = rootWidth
                this["assetPackImages"] = EvaluationNamespaceAssetImageLoader(access, scaler)
                this["section"] = sectionInfo
                this["view"] = viewInfo
            }

            // Each spec color is exposed under its name as its variants.
            namespaces += makeNamespaceMapWithStringListToAny(
                mapOf(*specification.colors.map { it.name to DisplayColorVariants.specColors(it.variants) }.toTypedArray())
            )

            namespaces += makeStandardFunctionsMap(environment)
            namespaces += Templates(specification).macros
            namespaces += "textSizeMultiplier" to textSizeMultiplier

            val context = DefaultContext(
                access,
                formatters,
                Fonts.make(specification, access),
                scaler,
                MapNamespace(namespaces),
                metrics
            )
            val bindings = Bindings.tryWithSpec(specification, log, context)
            namespaces += bindings.values
            // Column and background expressions are evaluated in this overlay, which includes the
            // binding values added just above.
            val overlayContext = context.withOverlayNamespace(MapNamespace(namespaces))

            val columns = makeColumns(layout, log, overlayContext)

            return ScreenLayouter(
                access, bindings, columns, formatters, environment, specification, scaler,
                layout.content, metrics, viewInfo, makeBackgroundColor(layout, log, overlayContext)
            )
        }
    }

    /**
     * Centres a band of `rootWidth` horizontally in the view. For example, with a view width of
     * 1000 and a rootWidth of 600: w = 400, x = 200, width = 600. The x value is w / 2 and does
     * not add bounds.x. A null rootWidth, or one of zero or less, uses the view bounds unchanged.
     */
    val bounds: LayoutRect
        get() {
            val bounds = viewInfo.bounds
            val rootWidth = screenLayout.rootWidth
            return if (rootWidth != null && rootWidth > 0.0) {
                val w = bounds.width - rootWidth
                LayoutRect(x = w / 2.0, y = bounds.y, width = bounds.width - w, height = bounds.height)
            } else {
                bounds
            }
        }

    val numberOfColumns: Int
        get() {
            val cs = columns ?: return 1
            if (cs.width < 1.0 / 10_000.0) {
                // A column of (nearly) zero width counts as a single column.
                return 1
            }
            // The first column and both side margins come out of the width; each further column
            // needs width + separator. Example: bounds 1000, sides 20, width 300, separator 10
            // gives space 660; ceil(660) / floor(310) ≈ 2.13, floor gives 2, so there are 3
            // columns. The count is not capped here; `originX` and `availableWidth` apply
            // `MAX_COLUMNS`.
            val space = bounds.width - cs.sides * 2 - cs.width
            return floor(ceil(space) / floor(cs.width + cs.separator)).toInt() + 1
        }

    /**
     * With columns, x is the side margin measured from zero, not from bounds.x, while y still
     * comes from bounds.
     */
    val origin: LayoutPoint
        get() {
            val bounds = bounds
            val cs = columns
            return if (cs != null) {
                LayoutRect.point(x = cs.sides, y = bounds.y)
            } else {
                bounds.origin
            }
        }

    /**
     * The column index starts at zero. Example: sides 20, width 300, separator 10; column 1 starts
     * at 20 + 300 + 10 = 330. Without columns, every index gives `origin.x`.
     */
    fun originX(column: Int): Double {
        if (column >= MAX_COLUMNS) {
            // Columns past the maximum start at the origin.
            return origin.x
        }
        val cs = columns ?: return origin.x
        return cs.sides + cs.width * column.toDouble() + cs.separator * column.toDouble()
    }

    /**
     * A count of zero or less means all columns. The count is capped at `MAX_COLUMNS`. Example:
     * width 300, separator 10, 3 columns requested, capped to 2: 600 + 10 = 610. Without columns,
     * the result is the full bounds width.
     */
    fun availableWidth(columns: Int): Double {
        val cols = this.columns ?: return bounds.width
        val c = minOf(if (columns <= 0) numberOfColumns else columns, MAX_COLUMNS)
        val width = cols.width * c
        val extraWidth = cols.separator * (c - 1)
        return width + extraWidth
    }

    /**
     * @return The rule of the first reordering rule whose condition holds, or `null` if there is none.
     */
    val smallGroupItemReordering: LayoutModifiers.SmallGroupItemReordering.Rule?
        get() {
            // Builds a new context on every read. That context holds self values (including
            // `columnCount`), standard functions and bindings, but no colors or macros. The first
            // rule in order whose condition holds is returned.
            val reordering = layoutSpec.layoutModifiers.reorderSmallGroupItems ?: return null
            val rootWidth = screenLayout.rootWidth ?: viewInfo.bounds.width

            val namespaces = mutableMapOf<String, Any?>()
            namespaces["self"] = mapOf(
                "rootWidth" to rootWidth,
                "view" to viewInfo,
                "columnCount" to numberOfColumns,
            )
            namespaces += makeStandardFunctionsMap(functionEnvironment)
            namespaces += bindings.values

            val rootContext = DefaultContext(
                assetAccess,
                dateFormatters,
                Fonts.make(layoutSpec, assetAccess),
                scaler,
                MapNamespace(namespaces),
                typefaceMetrics
            )
            return reordering.rules.firstOrNull { evaluateConditional(it.condition, rootContext) }?.rule
        }

    /**
     * Rounds away from zero to the pixel grid given by the view scale.
     */
    fun makeRounder(): (Double) -> Double {
        return makeRound(viewInfo.scale)
    }

    /**
     * Any other name resolves to null.
     */
    override fun get(name: String): Any? = when (name) {
        "columnCount" -> numberOfColumns
        "width" -> viewInfo.bounds.width
        "contentAreaWidth" -> availableWidth(numberOfColumns)
        else -> null
    }

}
