/*
 * Resolves a configured text style into a display form with a measured font and per-mode colors. A
 * TextStyle is either a literal value or an expression evaluated against the EvaluationContext.
 * The expression may yield a finished DisplayTextStyle or a TextStyleValue that is then resolved.
 * Resolving a value needs a color, a size evaluating to a number and a font descriptor from the
 * context's fonts. Any of these missing, or an exception, gives null with a logged warning.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ColorVariantsOrReference

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.TextAlignment
import fi.selbenix.common.appconfig.n3k.TextStyle
import fi.selbenix.common.appconfig.n3k.TextStyleValue
import fi.selbenix.common.appconfig.n3k.TextUnderline

data class DisplayTextStyle(
    val source: TextStyleValue?,
    val alignment: TextAlignment,
    val font: MeasuredFontDescriptor,
    val extraHeight: ExpressionTreeNode?,
    val letterSpacing: ExpressionTreeNode?,
    val lineHeightMultiplier: ExpressionTreeNode?,
    val lineSpacing: ExpressionTreeNode?,
    val color: DisplayColorVariants,
    val underline: TextUnderline?,
) {
    companion object {
        fun make(value: TextStyle, log: StylingLog, metrics: TypefaceMetrics, context: EvaluationContext): DisplayTextStyle? =
            when (value) {
                is TextStyle.Value -> DisplayTextStyle.make(value.value, log, metrics, context)
                is TextStyle.Expression -> {
                    // An already resolved DisplayTextStyle is returned as is, without re-measuring
                    // its font; any other result, including null, fails.
                    when (val expressionResult = value.expr.evaluate(context)) {
                        is DisplayTextStyle -> expressionResult
                        is TextStyleValue -> this.make(expressionResult, log, metrics, context)
                        else -> {
                            // Substituting text for a null result keeps it visible in the warning.
                            log.warn(
                                "Text style expression value was not a TextStyleValue",
                                null,
                                mapOf("value" to (expressionResult ?: "(null)")),
                            )

                            null
                        }
                    }
                }
            }

        fun make(
            value: TextStyleValue,
            log: StylingLog,
            metrics: TypefaceMetrics,
            context: EvaluationContext,
        ): DisplayTextStyle? {
            // Paired with popContext in finally, so every exit path, including a thrown exception,
            // pops this context again.
            log.addContextKey("textStyleValue", value)
            return try {
                // A literal color takes precedence; otherwise a non-empty reference is looked up in the namespace
                val variants = ((value.color as? ColorVariantsOrReference.Value)?.let { DisplayColorVariants.specColors(it.variants) }
                    ?: (value.color as? ColorVariantsOrReference.Ref)?.let { ref ->
                        (if (ref.ref.isNotEmpty()) context.namespace.value(ref.ref) else null) as? DisplayColorVariants
                    })
                if (variants == null) {
                    log.warn("Didn't find color in text style")
                    null
                } else {
                    // A null from evaluation or from forceAsDouble ends resolution here, before
                    // any font lookup.
                    val size = value.size.evaluate(context)?.forceAsDouble()
                    if (size == null) {
                        log.warn("Didn't find valid size in text style")
                        null
                    } else {
                        // The lookup gets the whole style value together with the evaluated size.
                        val fontDescriptor = context.fonts.fontDescriptor(value, size)
                        if (fontDescriptor == null) {
                            log.warn("Could not create font descriptor from text style")
                            null
                        } else {
                            // Bundles the descriptor with the metrics measured for it.
                            val displayFontDescriptor = MeasuredFontDescriptor(
                                fontDescriptor,
                                metrics.metricsForFontDescriptor(fontDescriptor),
                            )
                            // Extra height, spacing and multiplier are copied as unevaluated
                            // expressions; only size is evaluated in this method.
                            DisplayTextStyle(
                                source = value,
                                alignment = value.alignment,
                                font = displayFontDescriptor,
                                extraHeight = value.extraHeight,
                                letterSpacing = value.letterSpacing,
                                lineHeightMultiplier = value.lineHeightMultiplier,
                                lineSpacing = value.lineSpacing,
                                color = variants,
                                underline = value.underline,
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception from evaluation, lookup or measuring becomes a null result instead
                // of propagating to the caller.
                log.warn("Caught an exception trying to create a DisplayTextStyle", e)
                null
            } finally {
                log.popContext()
            }
        }
    }
}
