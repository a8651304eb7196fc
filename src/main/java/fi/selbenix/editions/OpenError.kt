/*
 * The reasons passed to an openEdition callback when the edition cannot be opened.
 */
package fi.selbenix.editions

enum class OpenError {
    EDITION_NOT_FOUND,
    EDITION_NOT_DOWNLOADED,
    OPEN_FAILED,
}
