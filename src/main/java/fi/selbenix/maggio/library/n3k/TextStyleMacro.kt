/*
 * Builds a DisplayTextStyle by evaluating a text style template against arguments given at call
 * time. run evaluates the arguments in the caller's context, binds them by position to the
 * template's parameter names, and layers them as a namespace over that context. Each template
 * property is evaluated there; when a property is absent it comes from an optional base style, and
 * a required property missing from both raises IncompleteValue. Family, style, weight and size are
 * settled before the font lookup because they select the descriptor and its metrics.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.ColorVariants
import fi.selbenix.common.appconfig.n3k.ColorVariantsOrReference
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleTemplate
import fi.selbenix.common.appconfig.n3k.TextUnderline

internal data class TextStyleMacro(
    val template: TextStyleTemplate,
    val templateParams: List<String>,
) : Macro {
    /**
     * Returns null only when the template lacks the property, so callers can fall back to the base
     * style. A present property that evaluates to null raises MissingValue, and a value the cast
     * rejects raises BadExpressionType naming the expected type.
     */
    private fun <T : Any> readTemplate(
        evaluate: (ExpressionTreeNode) -> Any?,
        prop: TextStyleTemplate.() -> ExpressionTreeNode?,
        cast: (Any) -> T?,
        type: String,
    ): T? {
        val construct = template.prop() ?: return null
        val evaluated = evaluate(construct) ?: throw EvaluationError.MissingValue(construct)
        return cast(evaluated) ?: badType(construct, type, evaluated::class.toString())
    }

    private fun incomplete(param: String): Nothing {
        throw EvaluationError.IncompleteValue(TextStyleTemplate::class, param)
    }

    override fun run(
        params: List<ExpressionTreeNode>,
        context: EvaluationContext,
    ): Any? {
        // Arguments are evaluated in the caller's context before the parameter namespace exists,
        // so they cannot refer to the template's own parameters.
        val paramValues = params.map { it.evaluate(context) }
        // zip stops at the shorter list, so extra arguments are dropped and unmatched parameter
        // names stay unbound. If a name repeats, toMap keeps the later value.
        val paramMap = templateParams.zip(paramValues).toMap()

        val paramsNamespace = MapNamespace(paramMap)

        val paramsContext = context.withOverlayNamespace(paramsNamespace)
        val evaluate: (ExpressionTreeNode) -> Any? = { node: ExpressionTreeNode -> node.evaluate(paramsContext) }

        // Only alignment is evaluated in this context, so alignment names resolve here but are not
        // visible to the other properties.
        val localContext = paramsContext.withOverlayNamespace(TemplatesKt.textAlignmentsNamespace.value)

        // The base may be a namespace wrapper or a plain TextStyle value. Both yield the
        // underlying TextStyle, whose fields serve as fallbacks.
        val baseStyle =
            template.base?.let {
                (evaluate(it) ?: throw EvaluationError.MissingValue(it)).let { base ->
                    when (base) {
                        is EvaluationNamespaceTextStyleWrapper -> base.textStyle.source
                        is TextStyle.Value -> base.value
                        else -> badType(it, "TextStyle or wrapper", base::class.toString())
                    }
                }
            }

        val alignment =
            template.alignment?.let {
                it.evaluate(localContext)?.let { alignment ->
                    alignment as? TextAlignment ?: badType(it, "TextAlignment", alignment::class.toString())
                } ?: throw EvaluationError.MissingValue(it)
            } ?: (baseStyle?.alignment ?: incomplete("alignment"))
        // Unlike family, weight and style, the base size is an expression and is evaluated in the
        // parameter context. For example, a template without size and a base size evaluating to 14
        // gives forceAsDouble(14).
        val size =
            template.size?.let {
                evaluate(it)?.let { size ->
                    forceAsDouble(size)
                } ?: throw EvaluationError.MissingValue(it)
            } ?: (
                baseStyle
                    ?.size
                    ?.let {
                        evaluate(it)?.let { size ->
                            forceAsDouble(size)
                        } ?: throw EvaluationError.MissingValue(it)
                    } ?: incomplete("size")
            )
        val family =
            readTemplate(evaluate, TextStyleTemplate::family, { it as? String }, String::class.toString())
                ?: (baseStyle?.family ?: incomplete("family"))
        val weight =
            readTemplate(evaluate, TextStyleTemplate::weight, { it as? Int }, Int::class.toString())
                ?: (baseStyle?.weight ?: incomplete("weight"))
        val style =
            readTemplate(evaluate, TextStyleTemplate::style, { it as? FontStyle }, FontStyle::class.toString())
                ?: (baseStyle?.style ?: incomplete("style"))

        // If no font matches, this throws FontNotFound; there is no fallback font.
        val baseDescriptor =
            context.fonts.fontDescriptor(family, style, weight, size)
                ?: throw EvaluationError.FontNotFound(family, style, weight)
        val baseMetrics = context.typefaceMetrics.metricsForFontDescriptor(baseDescriptor)
        val descriptor = MeasuredFontDescriptor(baseDescriptor, baseMetrics)
        // A template colour may be raw ColorVariants, converted with specColors, or an already
        // built DisplayColorVariants.
        val color: DisplayColorVariants =
            template.color?.let {
                val result = evaluate(it) ?: throw EvaluationError.MissingValue(it)
                (result as? ColorVariants)?.let { variants -> DisplayColorVariants.specColors(variants) }
                    ?: result as? DisplayColorVariants
                    ?: badType(it, "ColorVariants or DisplayColorStyle", result::class.toString())
            } ?: (
                baseStyle?.color?.let {
                    // A base reference that does not resolve to DisplayColorVariants yields null,
                    // which ends in IncompleteValue for color.
                    val asValue = it as? ColorVariantsOrReference.Value
                    if (asValue != null) {
                        DisplayColorVariants.specColors(asValue.variants)
                    } else {
                        // References are resolved against the caller's namespace
                        (it as? ColorVariantsOrReference.Ref)?.let { ref ->
                            context.namespace.value(ref.ref) as? DisplayColorVariants
                        }
                    }
                } ?: incomplete("color")
            )
        val underline =
            readTemplate(
                evaluate,
                TextStyleTemplate::underline,
                {
                    // Unknown strings are logged and mapped to Unit, which passes readTemplate's
                    // null check; the as? TextUnderline cast then turns Unit into null, so no
                    // underline is set. A non-string value maps to null here and raises
                    // BadExpressionType.
                    when (it as? String) {
                        "single" -> TextUnderline.SINGLE
                        null -> null
                        else -> {
                            Log.warn { "Unknown underline value $it" }
                            Unit
                        }
                    }
                },
                TextUnderline::class.toString(),
            ) as? TextUnderline

        // These four spacing fields are passed through unevaluated: the template value first, then
        // the base value, otherwise null.
        val extraHeight = template.extraHeight ?: baseStyle?.extraHeight
        val letterSpacing = template.letterSpacing ?: baseStyle?.letterSpacing
        val lineHeightMultiplier = template.lineHeightMultiplier ?: baseStyle?.lineHeightMultiplier
        val lineSpacing = template.lineSpacing ?: baseStyle?.lineSpacing
        return DisplayTextStyle(
            source = baseStyle,
            alignment = alignment,
            font = descriptor,
            extraHeight = extraHeight,
            letterSpacing = letterSpacing,
            lineHeightMultiplier = lineHeightMultiplier,
            lineSpacing = lineSpacing,
            color = color,
            underline = underline,
        )
    }

    /**
     * Declared as Nothing so that it can end elvis chains and when branches.
     */
    private fun badType(
        construct: ExpressionTreeNode,
        expectedType: String,
        gotType: String,
    ): Nothing {
        throw EvaluationError.BadExpressionType(construct, expectedType, gotType)
    }
}
