package fi.selbenix.common.appconfig.n3k

/**
 * The content of a screen layout: its background, an optional fixed root width and columns.
 */
data class ScreenLayoutContentNode(
    val backgroundColor: ExpressionTreeNode?,
    val columns: ScreenColumns?,
    val rootWidth: Double?,
)
