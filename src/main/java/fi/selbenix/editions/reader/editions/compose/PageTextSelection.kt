/*
 * Pairs a page's UUID with an IntRange whose last value is inclusive.
 */
package fi.selbenix.editions.reader.editions.compose

import java.util.UUID

internal data class PageTextSelection(
  val pageId: UUID,
  val range: IntRange,
)
