/*
 * Ties a word's integer range to the tetragons outlining it.
 */
package fi.selbenix.editions.reader.model

import kotlin.ranges.IntRange

data class ContentDataWord(val range: IntRange, val tetragons: List<ContentDataTetragon>)
