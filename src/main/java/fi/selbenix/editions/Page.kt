/*
 * One page of editions, with a flag for whether more follow.
 */
package fi.selbenix.editions

data class Page(
    val hasNext: Boolean,
    val editions: List<Edition>
)
