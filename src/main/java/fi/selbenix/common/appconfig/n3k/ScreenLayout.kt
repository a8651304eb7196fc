/*
 * Pairs a required conditional expression tree with the screen layout content node it belongs to.
 */
package fi.selbenix.common.appconfig.n3k

data class ScreenLayout(
	val conditional: ExpressionTreeNode,
	val content: ScreenLayoutContentNode,
)
