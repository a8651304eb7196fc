/*
 * Gson deserializer that passes the element's string to DateParserKt.parseDate with the configured
 * formats and returns the resulting Date.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Date

public class DateParser(public val formats: List<DateFormat> = DateFormats.INSTANCE.formats()) :
    JsonDeserializer<Date?> {

    public override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        // A null element throws here, and a null result from parseDate throws below, so this never
        // returns null despite its nullable type.
        val dateString = json?.asString ?: throw Exception("could not get date")
        val date = DateParserKt.parseDate(formats, dateString)
        if (date != null) {
            return date
        } else {
            throw Exception("Could not parse date string: $dateString")
        }
    }
}
