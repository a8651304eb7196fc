package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ConditionalDateFormat
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The named date formats of a layout specification. Each name holds conditional formats; the
 * first whose condition holds formats the date. Conditions see "date" and "isDateOnly".
 */
class DateFormatters(
    private val formats: Map<String, List<ConditionalDateFormat>>,
    private val locale: Locale,
) {
    companion object {
        @JvmStatic
        fun makeFromLayoutSpec(spec: LayoutSpecification, locale: Locale): DateFormatters =
            DateFormatters(spec.conditionalDateFormats, locale)
    }

    /**
     * Each format name bound to itself, so expressions can name a format for dateFormat.
     */
    val specDateFormats: Map<String, Any?>
        get() = formats.keys.associateWith { it }

    /**
     * Returns null when no condition of the format holds; an unknown format name throws.
     */
    fun formatDate(date: Date, isDateOnly: Boolean, formatName: String, context: EvaluationContext): String? {
        val candidates = formats[formatName]
            ?: throw IllegalArgumentException("No date format named $formatName")
        val dateContext = context.withOverlayNamespace(
            MapNamespace(mapOf("date" to date, "isDateOnly" to isDateOnly))
        )
        val format = candidates.firstOrNull { evaluateConditional(it.conditional, dateContext) }?.dateFormat
            ?: return null
        // A localized pattern lists the fields only; the locale decides their order and separators.
        val pattern = if (format.localize) {
            android.text.format.DateFormat.getBestDateTimePattern(locale, format.pattern)
        } else {
            format.pattern
        }
        return SimpleDateFormat(pattern, locale).format(date)
    }
}
