/*
 * Pairs a date format with a conditional expression tree node.
 */
package fi.selbenix.common.appconfig.n3k

data class ConditionalDateFormat(
    val conditional: ExpressionTreeNode,
    val dateFormat: DateFormat
)
