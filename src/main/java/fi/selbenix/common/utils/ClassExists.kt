package fi.selbenix.common.utils

/**
 * Whether the class that block names is on the class path: an optional module that the app was
 * built without leaves it out, and naming it then fails to link.
 */
fun classExists(block: () -> Class<*>): Boolean = try {
    block()
    true
} catch (e: LinkageError) {
    false
} catch (e: ClassNotFoundException) {
    false
}
