package fi.selbenix.common.appconfig.n3k

/**
 * An image shown in place of a video: its source and an optional blurhash.
 */
data class FallbackImageNode(
    val source: ExpressionTreeNode,
    val blurhash: ExpressionTreeNode?,
)
