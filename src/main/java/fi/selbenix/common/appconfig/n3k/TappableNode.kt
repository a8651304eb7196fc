package fi.selbenix.common.appconfig.n3k

/**
 * A node that can carry one tap target or a list of them.
 */
interface TappableNode {
    val tapTarget: ExpressionTreeNode?
    val tapTargets: List<ExpressionTreeNode>?
}
