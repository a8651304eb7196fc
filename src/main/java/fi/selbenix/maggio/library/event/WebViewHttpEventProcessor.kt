package fi.selbenix.maggio.library.event

import com.google.gson.Gson
import com.google.gson.JsonParseException
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.news.analytics.libraryEventWithArticleParameters

/**
 * Turns an analytics event that a web page posts (its name and a JSON object of attributes) into
 * a library analytics event. With a publisher id, the article's parameters are added to it.
 */
class WebViewHttpEventProcessor {
    private val gson = Gson()

    fun processEvent(event: String?, payload: String?, publisherId: String?) {
        val name = event ?: return
        val libraryEvent = Event.create(name)
        attributes(payload).forEach { (key, value) -> libraryEvent.setAttribute(key, value) }
        if (publisherId == null) {
            LibraryAnalytics.write(libraryEvent)
        } else {
            LibraryAnalytics.write(libraryEventWithArticleParameters(libraryEvent, publisherId))
        }
    }

    private fun attributes(payload: String?): Map<String, Any?> {
        if (payload.isNullOrBlank()) return emptyMap()
        return try {
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(payload, Map::class.java) as? Map<String, Any?> ?: emptyMap()
        } catch (e: JsonParseException) {
            // A payload that is not a JSON object still writes the event, without attributes.
            Log.warn { "Event payload is not a JSON object: $payload" }
            emptyMap()
        }
    }
}
