package fi.selbenix.common.appconfig.n3k

/**
 * A node of a layout expression: a single atom, or a binary operation on two nodes.
 */
sealed class ExpressionTreeNode {
    data class Atom(val atom: ExpressionTreeAtom) : ExpressionTreeNode()

    data class Operation(
        val operator: ExpressionOperator,
        val lhs: ExpressionTreeNode,
        val rhs: ExpressionTreeNode,
    ) : ExpressionTreeNode()
}
