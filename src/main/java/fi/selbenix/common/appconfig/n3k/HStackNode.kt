/*
 * Holds one stack element's configuration as a data class, so equality and copy cover all fifteen
 * properties; only content and bindings are non-null, and most properties are expression trees.
 */
package fi.selbenix.common.appconfig.n3k

data class HStackNode(
    val backgroundColor: ExpressionTreeNode?,
    val bindings: List<Map<String, ExpressionTreeNode>>,
    val content: ContainerContentNode,
    val cornerRadius: ExpressionTreeNode?,
    val debug: ExpressionTreeNode?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val spacing: ExpressionTreeNode?,
    val stackAlignment: StackAlignment?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?
) {
    /**
     * Pairs a required condition expression with x and y expressions that may each be null;
     * positionSwitch holds a list of these.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )
}
