/*
 * Converts JSON string values into Date objects for Gson by trying several text formats in turn,
 * returning null when none fits instead of throwing. The companion parse functions can also be
 * called directly; each returns null on a mismatch, so they chain with the elvis operator.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * Deserializes dates given in ISO 8601, RFC 822 or date-only form.
 */
class DateTypeDeserializer : JsonDeserializer<Date> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        val dateString = json.asString
        return parse(dateString)
    }

    companion object {
        fun parse(string: String): Date? {
            // The ISO instant form is tried first, then the RFC 822 variants, and a bare
            // year-month-day last; the first non-null result wins.
            return parseISO8601(string) ?: parseRFC822Date(string) ?: parseISO8601DateOnlyDate(string)
        }

        /**
         * rcs is the pattern passed to DateFormatProvider; a ParseException from the returned
         * format becomes null.
         */
        fun parse(rcs: String, string: String): Date? {
            val sdf = DateFormatProvider.INSTANCE.dateFormat(rcs)
            return try {
                sdf.parse(string)
            } catch (e: ParseException) {
                null
            }
        }

        fun parseISO8601(date: String): Date? {
            val instant = try {
                Instant.parse(date)
            } catch (e: DateTimeParseException) {
                return null
            }
            return Date.from(instant)
        }

        fun parseISO8601DateOnlyDate(date: String): Date? {
            return parse("yyyy-MM-dd", date)
        }

        fun parseRFC822Date(date: String): Date? {
            // A comma marks a leading weekday name; each branch tries four patterns, from seconds
            // plus zone down to minutes without a zone.
            return if (date.contains(",")) {
                parse("EEE, d MMM y HH:mm:ss zzz", date) ?: parse("EEE, d MMM y HH:mm zzz", date) ?: parse("EEE, d MMM y HH:mm:ss", date) ?: parse("EEE, d MMM y HH:mm", date)
            } else {
                parse("d MMM y HH:mm:ss zzz", date) ?: parse("d MMM y HH:mm zzz", date) ?: parse("d MMM y HH:mm:ss", date) ?: parse("d MMM y HH:mm", date)
            }
        }
    }
}
