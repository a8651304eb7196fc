package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.Log

/**
 * Warns about a settings view entry that cannot be read and gives null, so the entry is dropped.
 */
internal inline fun <T> report(message: () -> String): T? {
    Log.warn(message())
    return null
}
