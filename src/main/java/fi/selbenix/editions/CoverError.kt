/*
 * The error half of an EditionCoverProvider completion.
 */
package fi.selbenix.editions

enum class CoverError {
    CANCELED,
    NO_CACHED_COVER,
    INVALID_BOUNDING_BOX,
}
