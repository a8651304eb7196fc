/*
 * Always returns null as the login value, and never actually suspends.
 */
package fi.selbenix.maggio.library

@Suppress("BlockingMethodInNonBlockingContext", "RedundantSuspendModifier")
internal suspend fun noLoginValue(): String? {
    return null
}
