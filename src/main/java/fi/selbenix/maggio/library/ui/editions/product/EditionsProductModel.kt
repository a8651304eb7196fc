package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.editions.Edition

/**
 * A product page: its latest edition on top, then the older editions by month or by year.
 */
data class EditionsProductModel(
    val bestEdition: Edition,
    val sections: List<EditionsSection>,
)
