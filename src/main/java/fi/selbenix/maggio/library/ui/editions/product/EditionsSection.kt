/*
 * A titled list of editions for a year, with a month that may be null.
 */
package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.editions.Edition

data class EditionsSection(
    val title: String,
    val editions: List<Edition>,
    val year: Int,
    val month: Int?,
)
