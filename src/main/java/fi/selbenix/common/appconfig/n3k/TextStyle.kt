package fi.selbenix.common.appconfig.n3k

/**
 * A text style given in full, or as an expression that yields one.
 */
sealed class TextStyle {
    data class Value(val value: TextStyleValue) : TextStyle()

    data class Expression(val expr: ExpressionTreeNode) : TextStyle()
}
