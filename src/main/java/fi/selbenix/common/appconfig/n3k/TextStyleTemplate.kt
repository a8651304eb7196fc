/*
 * Groups text style properties in which every one is an unresolved expression tree that may be
 * left out.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * All twelve fields are nullable ExpressionTreeNode values with no defaults, so every caller must
 * pass each one, even when passing null.
 */
data class TextStyleTemplate(
    val base: ExpressionTreeNode?,
    val alignment: ExpressionTreeNode?,
    val color: ExpressionTreeNode?,
    val extraHeight: ExpressionTreeNode?,
    val family: ExpressionTreeNode?,
    val letterSpacing: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val size: ExpressionTreeNode?,
    val style: ExpressionTreeNode?,
    val underline: ExpressionTreeNode?,
    val weight: ExpressionTreeNode?
)
