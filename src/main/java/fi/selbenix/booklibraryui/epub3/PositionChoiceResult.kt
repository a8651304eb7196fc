/*
 * Chosen locator, possibly null, and whether the user was asked to choose it.
 */
package fi.selbenix.booklibraryui.epub3

import org.readium.r2.shared.publication.Locator

data class PositionChoiceResult(
    val locator: Locator?,
    val didAskUser: Boolean
)
