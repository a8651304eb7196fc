/*
 * Keeps column width, separator and sides as expression trees that are stored here, not evaluated.
 */
package fi.selbenix.common.appconfig.n3k

data class ScreenColumns(
	val width: ExpressionTreeNode,
	val separator: ExpressionTreeNode,
	val sides: ExpressionTreeNode,
)
