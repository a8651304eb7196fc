package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import fi.selbenix.common.appconfig.DateFormatFactory
import java.lang.reflect.Type
import java.util.Date

/**
 * Writes reading-list dates in the reading-list format, the first one that
 * ReadingListSyncDateDeserializerFactory's parser reads back.
 */
class ReadingListSyncDateSerializer : JsonSerializer<Date> {
    override fun serialize(src: Date, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(DateFormatFactory.readingListDateFormat().format(src))
}
