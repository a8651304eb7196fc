package fi.selbenix.common.appconfig.n3k

/**
 * What a template expands to: a text style or an expression.
 */
sealed class TemplateBody {
    data class TextStyle(val textStyleTemplate: TextStyleTemplate) : TemplateBody()

    data class Expression(val expr: ExpressionTreeNode) : TemplateBody()
}
