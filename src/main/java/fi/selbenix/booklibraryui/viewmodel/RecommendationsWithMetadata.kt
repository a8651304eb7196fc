/*
 * Groups a list of Metadata items under one display title.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.metadata.Metadata

data class RecommendationsWithMetadata(
        val title: String,
        val items: List<Metadata>
)
