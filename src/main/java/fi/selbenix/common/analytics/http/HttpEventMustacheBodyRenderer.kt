package fi.selbenix.common.analytics.http

import com.samskivert.mustache.Mustache
import fi.selbenix.common.Log

/** Fills the mustache tags of an analytics template (e.g. {{user_id}}) from an event's attributes. */
object HttpEventMustacheBodyRenderer {
    private val compiler = Mustache.compiler()
        .defaultValue("")
        .escapeHTML(false)

    /** Null when there is no template or it is not a valid one; a missing attribute renders empty. */
    fun renderTemplate(template: String?, attributes: Map<String, Any?>?): String? {
        if (template == null) return null
        return try {
            compiler.compile(template).execute(JsonificatorContext(attributes ?: emptyMap()))
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
    }
}
