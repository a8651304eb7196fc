/*
 * A text node's content is exactly one of three variants: an expression source, a concatenation of
 * further text nodes, or a join.
 */
package fi.selbenix.common.appconfig.n3k

sealed class TextNodeContent {
    data class Source(val source: ExpressionTreeNode) : TextNodeContent()

    data class Concatenate(val concatenate: List<TextNode>) : TextNodeContent()

    data class Join(val join: TextNodeJoin) : TextNodeContent()
}
