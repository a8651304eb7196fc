/*
 * Immutable pair of a crossword on/off flag and a nullable reminder limit.
 */
package fi.selbenix.editions.reader.editions

data class CrosswordsConfig(
    val enabled: Boolean,
    val interactiveRemindersLimit: Int?
)
