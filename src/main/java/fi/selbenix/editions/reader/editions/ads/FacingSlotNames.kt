/*
 * Groups a left and a right list of slot names, visible only in this file.
 */
package fi.selbenix.editions.reader.editions.ads

private data class FacingSlotNames(
    val left: List<String>,
    val right: List<String>,
)
