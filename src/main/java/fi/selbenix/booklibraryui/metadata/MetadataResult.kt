/*
 * Pairs a Metadata, which may be null, with the ResultSource it came from.
 */
package fi.selbenix.booklibraryui.metadata

data class MetadataResult(
    val metadata: Metadata?,
    val source: ResultSource
)
