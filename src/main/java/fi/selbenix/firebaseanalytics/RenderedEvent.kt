/*
 * Module-internal value pairing an event name with its string parameter map.
 */
package fi.selbenix.firebaseanalytics

internal data class RenderedEvent(
    val name: String,
    val parameters: Map<String, String>
)
