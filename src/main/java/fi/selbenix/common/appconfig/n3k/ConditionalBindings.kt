package fi.selbenix.common.appconfig.n3k

/**
 * Bindings guarded by a [conditional] expression.
 *
 * @property conditional the condition expression
 * @property content a list of binding maps
 * @see ExpressionTreeNode
 */
public data class ConditionalBindings(
    val conditional: ExpressionTreeNode,
    val content: List<Map<String, ExpressionTreeNode>>
)
