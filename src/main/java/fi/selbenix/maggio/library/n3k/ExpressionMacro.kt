/*
 * Runs a stored expression as a macro: arguments are evaluated in the caller's context, bound by
 * position to templateParams, and overlaid on that context; zip drops any unmatched extras.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

internal data class ExpressionMacro(val expression: ExpressionTreeNode, val templateParams: List<String>) : Macro {
    override fun run(arguments: List<ExpressionTreeNode>, context: EvaluationContext): Any? {
        val values: List<Any?> = arguments.map { expression -> expression.evaluate(context) }
        val argsDictionary = templateParams.zip(values).toMap()
        val macroContext = context.withOverlayNamespace(MapNamespace(argsDictionary))
        return expression.evaluate(macroContext)
    }
}
