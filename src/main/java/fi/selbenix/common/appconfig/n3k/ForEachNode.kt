package fi.selbenix.common.appconfig.n3k

/**
 * Repeats content once for each element of the list that source gives.
 */
data class ForEachNode(
    val childLayout: ChildLayout?,
    val content: ContainerContentNode,
    val includeIf: ExpressionTreeNode?,
    val source: ExpressionTreeNode,
    val width: ExpressionTreeNode?,
)
