/*
 * Implements FunctionEnvironment by handing back the constructor's locale, SDK version and clock,
 * while sign-in state is fetched from the provider on every call.
 */
package fi.selbenix.maggio.library.n3k

import java.util.Date
import java.util.Locale

internal data class LiveFunctionEnvironment(
    val userIsSignedInProvider: UserIsSignedInProvider,
    @JvmField val locale: Locale,
    @JvmField val sdkVersionCode: Int,
    @JvmField val nowProvider: () -> Date = { Date() },
) : FunctionEnvironment {
    override fun getLocale(): Locale = locale
    override fun getSdkVersionCode(): Int = sdkVersionCode
    override fun getNowProvider(): () -> Date = nowProvider
    // Not cached, so a sign-in change shows up on the next call.
    override fun isSignedIn(): Boolean {
        return userIsSignedInProvider.isSignedIn()
    }
}
