package fi.selbenix.common.appconfig.n3k

/**
 * One step of a reference: a name lookup, an index into a list, or a call with arguments. Each
 * step may be followed by the next one; an optional step gives nil instead of failing.
 */
sealed class ExpressionTreeReferenceSpecifier {
    abstract val next: ExpressionTreeReferenceSpecifier?
    abstract val optional: Boolean

    data class Name(
        val name: String,
        override val next: ExpressionTreeReferenceSpecifier?,
        override val optional: Boolean,
    ) : ExpressionTreeReferenceSpecifier()

    data class Index(
        val index: ExpressionTreeNode,
        override val next: ExpressionTreeReferenceSpecifier?,
        override val optional: Boolean,
    ) : ExpressionTreeReferenceSpecifier()

    data class Call(
        val arguments: List<ExpressionTreeNode>,
        override val next: ExpressionTreeReferenceSpecifier?,
        override val optional: Boolean,
    ) : ExpressionTreeReferenceSpecifier()
}
