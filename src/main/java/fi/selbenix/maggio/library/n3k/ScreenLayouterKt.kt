/*
 * Helpers for screen layout: they evaluate layout conditionals with a logged false fallback, build
 * column geometry from expressions, and round values to a pixel grid. `MAX_COLUMNS` caps how many
 * columns `originX` and `availableWidth` honour.
 */
@file:JvmName("ScreenLayouterKt")

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.ScreenLayout
import kotlin.math.ceil

internal const val MAX_COLUMNS = 2

/**
 * The caller wraps the namespace into a context through `function`; `make` uses this to overlay it
 * on its root context. Any throwable is logged and treated as false.
 */
internal fun evaluateConditional(
    node: ExpressionTreeNode,
    environment: FunctionEnvironment,
    info: ViewInfo,
    log: StylingLog,
    function: (EvaluationNamespace) -> EvaluationContext
): Boolean {
    val namespaces = mutableMapOf<String, Any?>()
    namespaces["self"] = mapOf(
        "view" to info
    )
    namespaces += makeStandardFunctions(environment).values
    val context = function(MapNamespace(namespaces))
    return try {
        evaluateConditional(node, context)
    } catch (e: Throwable) {
        log.warn("Error evaluating screen layout conditional", e)
        false
    }
}

/**
 * Gives null when the layout declares no columns, or when evaluating any part throws, which is
 * logged. A part that evaluates to null becomes 0.0.
 */
internal fun makeColumns(
    layout: ScreenLayout,
    log: StylingLog,
    context: EvaluationContext
): Columns? =
    layout.content.columns?.let { columns ->
        try {
            Columns(
                width = context.evaluateToDouble(columns.width),
                separator = context.evaluateToDouble(columns.separator),
                sides = context.evaluateToDouble(columns.sides)
            )
        } catch (e: Throwable) {
            log.warn(
                "Failed to evaluate columns for screen layout",
                e,
                mapOf("screenLayout.content" to layout.content)
            )
            null
        }
    }

private fun EvaluationContext.evaluateToDouble(node: ExpressionTreeNode): Double =
    evaluate(node, this)?.let { forceAsDouble(it) } ?: 0.0

/**
 * Rounds the magnitude up to the next multiple of 1/scale and keeps the sign. Example: scale 2
 * gives an interval of 0.5; 1.2 becomes ceil(2.4) × 0.5 = 1.5, and -1.2 becomes -1.5. A scale of
 * zero is rejected because the interval would be infinite.
 */
internal fun makeRound(scale: Double): (Double) -> Double {
    require(scale != 0.0)
    val interval = 1.0 / scale
    return { x: Double ->
        val s = if (x > 0.0) { 1.0 } else { -1.0 }
        ceil(x * s / interval) * interval * s
    }
}
