/*
 * Exception for a failed name lookup, carrying the name and an optional cause.
 */
package fi.selbenix.maggio.library.n3k

internal data class NameLookupInContextFailed(
    val name: String,
    override val cause: Exception?,
) : java.lang.Exception("Lookup of name '$name' failed", cause)
