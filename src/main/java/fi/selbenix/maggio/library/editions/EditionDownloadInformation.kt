package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

/**
 * The state of one edition's download; progress runs from 0 to 1.
 */
data class EditionDownloadInformation(
    val edition: Edition,
    val state: EditionDownloadState,
    val progress: Float,
    val cancelCallback: () -> Unit,
)
