package fi.selbenix.common

/**
 * Runs [block] and catches every throwable, including Errors, returning null instead.
 */
fun <T> tryCatch(logErrors: Boolean = true, block: () -> T): T? {
    // A block that itself returns null looks the same as a caught failure.
    return try {
        block()
    } catch (throwable: Throwable) {
        if (logErrors) {
            Log.warn(throwable)
        }
        null
    }
}
