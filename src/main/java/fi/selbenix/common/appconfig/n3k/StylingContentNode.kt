package fi.selbenix.common.appconfig.n3k

/**
 * A box around content, with its own bindings, size, padding, colors, border, shadow and
 * placement. Only bindings, content and squeezeOrder are required.
 */
data class StylingContentNode(
    val anchor: ExpressionTreeNode?,
    val backgroundColor: ExpressionTreeNode?,
    val bindings: List<Map<String, ExpressionTreeNode>>,
    val borderColor: ExpressionTreeNode?,
    val borderWidth: ExpressionTreeNode?,
    val columnSpan: ExpressionTreeNode?,
    val content: ContainerContentNode,
    val cornerRadius: ExpressionTreeNode?,
    val float: FloatSide?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val minHeight: ExpressionTreeNode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val rowScrollEnabled: ExpressionTreeNode?,
    val scrollBackgroundColor: ExpressionTreeNode?,
    val shadow: Shadow?,
    val squeezeOrder: List<String>,
    val sticky: Sticky?,
    override val tapTarget: ExpressionTreeNode?,
    override val tapTargets: List<ExpressionTreeNode>?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) : TappableNode {
    data class ConditionalPositionNode(
        val condition: ExpressionTreeNode,
        val midY: ExpressionTreeNode?,
        val x: ExpressionTreeNode?,
        val y: ExpressionTreeNode?,
    )

    data class Shadow(
        val color: ExpressionTreeNode,
        val offsetX: ExpressionTreeNode,
        val offsetY: ExpressionTreeNode,
        val radius: ExpressionTreeNode,
    )

    /**
     * slot gives a top or bottom slot; reserveSpace, when given, a Boolean.
     */
    data class Sticky(
        val reserveSpace: ExpressionTreeNode?,
        val slot: ExpressionTreeNode,
    )
}
