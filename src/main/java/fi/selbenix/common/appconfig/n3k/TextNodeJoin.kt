package fi.selbenix.common.appconfig.n3k

/**
 * Text built from a list: each element of source is rendered with the nodes in each, and the
 * results are joined with separator.
 */
data class TextNodeJoin(
    val source: ExpressionTreeNode,
    val separator: ExpressionTreeNode,
    val each: List<TextNode>,
)
