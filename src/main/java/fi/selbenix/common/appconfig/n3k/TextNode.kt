/*
 * Holds a text element's description as immutable data: layout, style and visibility values as
 * expression trees, plus a content value that decides what text is shown. The three body
 * properties unpack whichever content variant is present and leave the others null. positionSwitch
 * lists alternative positions, each guarded by a condition. TappableNode is satisfied through the
 * tapTarget and tapTargets constructor properties.
 */
package fi.selbenix.common.appconfig.n3k

data class TextNode(
    val backgroundColor: ExpressionTreeNode?,
    val content: TextNodeContent,
    val firstBaseline: ExpressionTreeNode?,
    val format: String?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val lineLimit: ExpressionTreeNode?,
    val link: ExpressionTreeNode?,
    val maxHeight: ExpressionTreeNode?,
    val maxWidth: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val midY: ExpressionTreeNode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    override val tapTarget: ExpressionTreeNode?,
    override val tapTargets: List<ExpressionTreeNode>?,
    val textStyle: ExpressionTreeNode,
    val verticalAlignment: ExpressionTreeNode?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?

) : TappableNode {

    /**
     * Non-null only when content is the Concatenate variant. It is computed once at construction
     * and, being declared in the body, is left out of equals, hashCode, toString and copy.
     */
    val concatenate: List<TextNode>? = (content as? TextNodeContent.Concatenate) ?.concatenate

    /**
     * Non-null only when content is the Join variant; otherwise null.
     */
    val join: TextNodeJoin? = (content as? TextNodeContent.Join) ?.join

    /**
     * Non-null only when content is the Source variant; otherwise null.
     */
    val source: ExpressionTreeNode? = (content as? TextNodeContent.Source) ?.source

    /**
     * One alternative position: condition is required, while each coordinate may be null.
     */
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val firstBaseline: ExpressionTreeNode?,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?)
}
