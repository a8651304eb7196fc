package fi.selbenix.maggio.library.n3k

import java.util.Date
import java.util.Locale

internal data class LiveFunctionEnvironment(
    val userIsSignedInProvider: UserIsSignedInProvider,
    override val locale: Locale,
    override val sdkVersionCode: Int,
    override val nowProvider: () -> Date = { Date() },
) : FunctionEnvironment {
    // Reads the provider on each call, so sign-in changes apply without rebuilding this
    // environment.
    override fun isSignedIn(): Boolean {
        return userIsSignedInProvider.isSignedIn
    }
}
