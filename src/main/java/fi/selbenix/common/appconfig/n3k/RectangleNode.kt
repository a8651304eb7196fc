/*
 * Holds a rectangle node of the layout specification as unevaluated expression trees, and its tap
 * targets come through TappableNode.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * A filled rectangle. Only height is required; a gradient takes precedence over backgroundColor.
 */
data class RectangleNode(
    val backgroundColor: ExpressionTreeNode?,
    val gradient: ParsedGradient?,
    val height: ExpressionTreeNode,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val positionSwitch: List<ConditionalPositionNode>?,
    override val tapTarget: ExpressionTreeNode?,
    override val tapTargets: List<ExpressionTreeNode>?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) : TappableNode {
    /**
     * One entry of positionSwitch: a condition expression paired with its own midY, x and y, any
     * of which may be null.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )
}
