/*
 * Helpers for evaluating layout nodes: gathering a tappable node's tap expressions, deciding an
 * includeIf condition, and telling whether a date has no time of day.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.TappableNode
import java.util.Calendar
import java.util.Date

internal fun collectTargets(node: TappableNode): List<ExpressionTreeNode> {
    // When both are set, the list wins over the single target, after the warning.
    if (node.tapTarget != null && node.tapTargets != null)
    {
        Log.warn("Node " + node + " has both tapTarget and tapTargets specified")
    }
    node.tapTargets?.let { return it }
    node.tapTarget?.let {return listOf(it)}
    return emptyList()
}

internal fun evaluateIncludeIf(conditional: ExpressionTreeNode?, log: StylingLog, evaluationContext: EvaluationContext): Boolean {
    if (conditional == null)
    {
        return true
    }

    // A condition that throws excludes the node, with a warning, instead of failing the layout.
    return try
    {
        evaluateConditional(conditional, evaluationContext)
    }
    catch (e: Exception)
    {
        log.warn("Error evaluating includeIf", e, mapOf("conditional" to conditional))
        false
    }
}

internal fun isDateOnly(date: Date): Boolean {
    // Reads the fields in the default time zone, so local midnight counts as date only;
    // milliseconds are ignored.
    val calendar = Calendar.getInstance()
    calendar.time = date
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val seconds = calendar.get(Calendar.SECOND)
    return hour == 0 && minute == 0 && seconds == 0
}
