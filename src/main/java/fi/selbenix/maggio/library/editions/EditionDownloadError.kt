package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

/**
 * Describes a failed edition download.
 *
 * @property edition The related edition model object.
 * @property error The optional error that caused the download operation to fail.
 */
data class EditionDownloadError(
    val edition: Edition,
    val error: Throwable?
)
