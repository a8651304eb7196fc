/*
 * Holds a tapped push's article id, found flag and extra event attributes.
 */
package fi.selbenix.maggio.library.analytics

data class PushArticleTapInfo(val publisherItemId: String, val wasFound: Boolean, val data: Map<String, String> = emptyMap())
