/*
 * Immutable value holding expression-tree properties for an HTML node; only source and width are
 * non-nullable.
 */
package fi.selbenix.common.appconfig.n3k

data class HtmlNode(
    val backgroundColor: ExpressionTreeNode?,
    val embedCapturesTouches: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val source: ExpressionTreeNode,
    val width: ExpressionTreeNode,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?
) {
    /**
     * Entry of positionSwitch: a required condition with optional midY, x and y expressions.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?
    )
}
