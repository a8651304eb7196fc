/*
 * Tracks whether the user is logged in by watching a stream of stored token strings and reporting
 * changes to registered listeners and to the `loginState` observable. The constructor token sets
 * the starting point. Each token emitted by `tokenFlow` is then compared with the last one kept. A
 * change from null to a token, or the reverse, is a login or logout. A change between two tokens
 * is reported only when their parsed entitlements differ.
 */
package fi.selbenix.maggio.library.login

import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LoginStateProvider(
    private var currentStoredToken: String?,
    private val tokenFlow: SharedFlow<String?>,
    private val tokenProvider: suspend () -> String?,
    private val idTokenProvider: suspend () -> String?,
    private val userNameProvider: () -> String,
    private val scope: CoroutineScope,
    private val oAuth2LoginManager: OAuth2LoginManager?,
) {
    /**
     * Holds the subject of the last parsed token, or null with no token; `isUserLoggedIn` reads
     * it.
     */
    private var usernameFromToken: String? = null

    private val loginStateListeners: MutableSet<Listener> = mutableSetOf()
    /**
     * A publish subject, so subscribers see only states emitted after they subscribe.
     */
    private val loginStatePublisher = PublishSubject.create<LoginState>()
    val loginState: Observable<LoginState> = loginStatePublisher

    init {
        checkUsernameFromToken(currentStoredToken)

        tokenFlow
            .onEach { newToken ->
                checkUpdatedToken(newToken)
            }
            .launchIn(scope)
    }

    /**
     * Nothing is notified when both old and new are null, or when two tokens carry equal
     * entitlements. For example, old "x" and new null clears the stored token and emits
     * LOGGED_OUT.
     */
    private fun checkUpdatedToken(storedToken: String?) {
        val submittedOldTokenString = currentStoredToken
        checkUsernameFromToken(storedToken)

        if (storedToken == null && submittedOldTokenString != null) {
            currentStoredToken = null
            notifyListeners(LoginState.LOGGED_OUT)
        } else if (storedToken != null && submittedOldTokenString == null) {
            currentStoredToken = storedToken
            notifyListeners(LoginState.LOGGED_IN)
        } else if (storedToken != null && submittedOldTokenString != null) {
            val submittedToken = Jwt(storedToken)
            val currentToken = Jwt(submittedOldTokenString)
            // The newer token is kept even when entitlements match, so the next comparison is
            // against the latest token.
            currentStoredToken = storedToken
            if (submittedToken.entitlements != currentToken.entitlements) {
                notifyListeners(LoginState.ENTITLEMENTS_CHANGED)
            }
        }
    }

    private fun checkUsernameFromToken(token: String?) {
        usernameFromToken = token?.let { Jwt(it).sub }
    }

    private fun notifyListeners(loginState: LoginState) {
        // Plain listeners are called before the observable emits, on whatever thread runs the flow
        // collector.
        loginStateListeners.forEach {
            it.onUserLoggedInStatusChanged(loginState)
        }
        loginStatePublisher.onNext(loginState)
    }

    fun addLoginStateListener(loginStateListener: Listener) {
        loginStateListeners.add(loginStateListener)
    }

    fun removeLoginStateListener(loginStateListener: Listener) {
        loginStateListeners.remove(loginStateListener)
    }

    suspend fun currentIdToken(): String? =
        idTokenProvider()

    suspend fun currentToken(): String? =
        tokenProvider()

    fun getUserName(): String =
        userNameProvider()

    /**
     * Either a subject from a stored token or an access token held by the OAuth2 manager counts as
     * logged in.
     */
    val isUserLoggedIn: Boolean
        get() =
            usernameFromToken != null ||
                oAuth2LoginManager?.hasAccessToken() == true

    enum class LoginState {
        LOGGED_IN, LOGGED_OUT, ENTITLEMENTS_CHANGED
    }

    interface Listener {
        fun onUserLoggedInStatusChanged(loginState: LoginState)
    }
}
