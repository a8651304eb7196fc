/*
 * Bundles the editions object with its init token and event logger, so they travel together.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.editions.Editions

data class EditionsBooksContext(
    val editions: Editions,
    val initToken: EditionsInitToken,
    val eventLogger: EditionsEventLogger
)
