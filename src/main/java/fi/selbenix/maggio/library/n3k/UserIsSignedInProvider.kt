/*
 * Wraps a callback, and each isSignedIn call runs it again without caching.
 */
package fi.selbenix.maggio.library.n3k

data class UserIsSignedInProvider(
    private val call: () -> Boolean
) {
    fun isSignedIn(): Boolean = call()
}
