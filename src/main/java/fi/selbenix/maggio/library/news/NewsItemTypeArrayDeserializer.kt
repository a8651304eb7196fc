package fi.selbenix.maggio.library.news

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import fi.selbenix.common.Log
import java.lang.reflect.Type

/**
 * Reads a feed's item list one entry at a time through the NewsItem deserializer. An entry that
 * cannot be read is logged and kept as UnparsableNewsItem, so the entries after it keep their
 * positions.
 */
internal class NewsItemTypeArrayDeserializer : JsonDeserializer<List<NewsItem>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<NewsItem> {
        return json.asJsonArray.map { element ->
            try {
                context.deserialize<NewsItem>(element, NewsItem::class.java)
            } catch (e: JsonParseException) {
                Log.warn("Unparsable news item: ${e.message}")
                UnparsableNewsItem.INSTANCE
            } catch (e: IllegalStateException) {
                Log.warn("Unparsable news item: ${e.message}")
                UnparsableNewsItem.INSTANCE
            }
        }
    }
}
