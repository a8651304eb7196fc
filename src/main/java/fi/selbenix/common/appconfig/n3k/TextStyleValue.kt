/*
 * Holds text style properties in which some are already concrete types and others are still
 * expression trees.
 */
package fi.selbenix.common.appconfig.n3k

/**
 * Size is the only required expression, while underline and the other four expressions may be
 * null, and unlike TextStyleTemplate there is no base field.
 */
data class TextStyleValue(
    val alignment: TextAlignment,
    val color: ColorVariantsOrReference,
    val extraHeight: ExpressionTreeNode?,
    val family: String,
    val letterSpacing: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val size: ExpressionTreeNode,
    val style: FontStyle,
    val underline: TextUnderline?,
    val weight: Int
)
