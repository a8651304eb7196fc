/*
 * Keeps OAuth2 tokens and keeps them fresh. login runs an OAuth2LoginSession and stores the
 * returned access, id and refresh tokens plus an expiry time. accessToken and idToken check that
 * expiry or the id token's claims, and call refresh when the token is near expiry; refresh runs
 * one shared performRefresh that swaps in changed tokens. A logout generation counter, bumped by
 * logOut and by a rejected refresh, lets suspended logins and refreshes drop results that arrive
 * after a logout. Logins, logouts, token-changing refreshes and failure clears emit the stored
 * credentials on credentialsDidChangeFlow.
 */
package fi.selbenix.maggio.library.login.oauth2

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.SingleFlight
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.common.utils.getOrMigratePreferences
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.io.model.OAuth2Config
import fi.selbenix.maggio.library.standalone.R
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONArray
import org.json.JSONObject

/**
 * Follows path from obj one element at a time, and an empty path yields obj itself. Key steps go
 * through walkKeyed and Index steps through walkIndexed; each consumes its element before
 * recursing. For example, [Key("user"), Key("name")] over {"user":{"name":"a"}} yields "a". A
 * missing key or index yields null.
 */
internal fun walkObject(
    obj: JSONObject,
    path: List<OAuth2Config.UsernamePathElement>,
): Any? {
    if (path.isEmpty()) {
        return obj
    }

    val first = path.first()
    val remaining = path.drop(1)

    return when (first) {
        is OAuth2Config.UsernamePathElement.Key -> walkKeyed(obj, first.key, remaining)
        is OAuth2Config.UsernamePathElement.Index -> walkIndexed(obj, first.index, remaining)
    }
}

/**
 * True only for an OAuth2TokenRequestException that isTerminalRefreshFailure reports as terminal,
 * with silent login off and the token sent still equal to the current one. A null current value,
 * meaning nothing is stored or a logout ran, never matches, so the credentials are left alone.
 */
fun shouldClearCredentialsAfterRefreshFailure(
    throwable: Throwable,
    oauth2IdToken: String,
    currentIdToken: String?,
    enableSilentLogin: Boolean,
): Boolean {
    return throwable is OAuth2TokenRequestException &&
        throwable.isTerminalRefreshFailure() &&
        if (enableSilentLogin) {
            false
        } else {
            oauth2IdToken == currentIdToken
        }
}

/**
 * A missing key gives null. A JSONObject value continues with the whole remaining path, and a
 * JSONArray continues only when the next element is an Index, which is consumed here. Any other
 * value is returned as is even if path elements remain: Key("a") then Key("b") over {"a":5} yields
 * 5.
 */
private fun walkKeyed(
    obj: JSONObject,
    key: String,
    path: List<OAuth2Config.UsernamePathElement>,
): Any? {
    if (!obj.has(key)) {
        Log.warn("Trying to access key $key in a non-object value")
        return null
    }
    val value = obj.get(key)
    val next = path.firstOrNull()
    return if (value is JSONObject) {
        walkObject(value, path)
    } else if (value is JSONArray && next is OAuth2Config.UsernamePathElement.Index) {
        walkIndexed(value, next.index, path.drop(1))
    } else {
        value
    }
}

/**
 * Returns null, with a warning, when obj is not a JSONArray or index is at or past its end; index
 * 3 in a 3-element array fails. Only a JSONObject element continues the walk. Any other element is
 * returned even if path is not empty, so the walk never descends into an array nested directly
 * inside an array.
 */
private fun walkIndexed(
    obj: Any?,
    index: Int,
    path: List<OAuth2Config.UsernamePathElement>,
): Any? {
    val array = obj as? JSONArray
    if (array == null) {
        Log.warn("Trying to access index $index in a non-array value")
        return null
    }

    if (array.length() <= index) {
        Log.warn("Invalid index $index for a ${array.length()} element array")
        return null
    }

    val value = array.get(index)
    return if (value is JSONObject) {
        walkObject(value, path)
    } else {
        value
    }
}

/**
 * Lead time in milliseconds: a token counts as due for refresh once less than one minute remains
 * before its expiry.
 */
private const val EXPIRATION_THRESHOLD = 60_000L

/**
 * Decides from the JWT payload whether the id token is within EXPIRATION_THRESHOLD of expiring. A
 * token whose payload can't be read, or that has neither a usable iat with an override nor an exp,
 * never asks for a refresh. Claim times are in seconds and are scaled to milliseconds.
 */
fun idTokenRequiresRefresh(
    idToken: String,
    idTokenMaxAgeOverride: Int?,
    now: Date,
    enableSilentLogin: Boolean = false,
): Boolean {
    val payload = Jwt.payload(idToken) ?: return false

    val iat = if (payload.has("iat")) payload.optLong("iat") else null
    if (idTokenMaxAgeOverride != null && iat == null) {
        Log.warn("idTokenMaxAgeOverride is defined, but the token does not have an iat field. Falling back to using the exp field.")
    }

    // True when the override is longer than 60 seconds. For example, 30 gives 30,000 ms, which is
    // not above the threshold, so with silent login on the exp claim decides instead.
    val aggressiveTokenExpiration =
        idTokenMaxAgeOverride != null && idTokenMaxAgeOverride * 1000L > EXPIRATION_THRESHOLD

    // The max age override applies only when the token carries an iat claim; otherwise exp is used.
    return if (iat != null && idTokenMaxAgeOverride != null && (aggressiveTokenExpiration || !enableSilentLogin)) {
        // Example: iat 1,000 and override 3,600 give an expiry at 4,600,000 ms, so from 4,540,000
        // ms on the token needs a refresh.
        val expiration = Date(1000L * (iat + idTokenMaxAgeOverride))
        expiration.time - now.time < EXPIRATION_THRESHOLD
    } else if (payload.has("exp")) {
        val expiration = Date(1000L * payload.optLong("exp"))
        expiration.time - now.time < EXPIRATION_THRESHOLD
    } else {
        false
    }
}

private const val KEY_EXPIRATION_TIME = "OAuth2LoginManager.ExpiresIn"

/**
 * Opens named preferences through getOrMigratePreferences; it backs the three per-token stores
 * below.
 */
internal fun Context.prefs(name: String): SharedPreferences =
    getOrMigratePreferences(this, name)

class OAuth2LoginManager(
    context: Context,
    private val config: OAuth2Config,
    private val urlFactory: UrlAsyncFactory,
    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?,
    lifecycle: ApplicationLifecycle,
    private val scope: CoroutineScope,
) {
    // Has no replay, so collectors see only emissions made after they subscribe, and emit suspends
    // until the current subscribers take the value.
    private val _credentialsDidChangeFlow = MutableSharedFlow<OAuth2Credentials>()
    val credentialsDidChangeFlow = _credentialsDidChangeFlow

    // The login URL scheme from resources, passed to every OAuth2LoginSession this class creates.
    private val scheme: String = context.getString(
        R.string.m_login_url_scheme
    )
    // Plain preferences that hold only the expiry timestamp, under EXPIRES_IN.
    private val prefs = context.getSharedPreferences(
        "oauth2",
        Context.MODE_PRIVATE,
    )
    // Each token type lives in its own preferences file and is read and written through
    // OAuth2EncryptedAccess.
    private val prefsForAccessToken =
        OAuth2EncryptedAccess<OAuth2TokenType.Access>(context.prefs("oauth2.access"))
    private val prefsForIdToken =
        OAuth2EncryptedAccess<OAuth2TokenType.Id>(context.prefs("oauth2.id"))
    private val prefsForRefreshToken =
        OAuth2EncryptedAccess<OAuth2TokenType.Refresh>(context.prefs("oauth2.refresh"))

    // Set while login waits on its session and reset once session.login returns.
    private var session: OAuth2LoginSession? = null

    /**
     * In-memory only. Whether tokens have been obtained or refreshed since the last
     * application lifecycle event; cleared together with the stored tokens.
     */
    @Volatile
    private var refreshedInThisForegroundSession: Boolean = false

    /**
     * Bumped on logout. An in-flight token exchange captures it before suspending; a
     * mismatch means a logout ran meanwhile, so those (now stale) tokens must not be
     * stored.
     */
    private val logoutGeneration = AtomicInteger(0)

    /**
     * Coalesces refreshes: concurrent callers share a single [performRefresh] run.
     */
    private val refreshFlight = SingleFlight<Unit>(scope) { performRefresh() }

    init {
        // Every lifecycle event starts a new foreground session.
        lifecycle.eventFlow
            .onEach { _: ApplicationLifecycle.Event -> refreshedInThisForegroundSession = false }
            .launchIn(scope)
    }

    // Deletes all three tokens and resets the freshness flag. The stored expiry timestamp is kept
    // and is overwritten on the next login.
    private fun deleteData() {
        prefsForAccessToken.delete()
        prefsForIdToken.delete()
        prefsForRefreshToken.delete()
        refreshedInThisForegroundSession = false
    }

    // Reads all three tokens back from storage at emit time, so collectors get what is stored at
    // that moment rather than what the caller wrote.
    private suspend fun emitChangedCredentials() =
        _credentialsDidChangeFlow
            .emit(
                OAuth2Credentials(
                    accessToken = prefsForAccessToken.read(),
                    idToken = prefsForIdToken.read(),
                    refreshToken = prefsForRefreshToken.read(),
                    // No config names the id token claim that carries a login analytics event.
                    loginAnalyticsEvent = null,
                )
            )

    // Stored as epoch milliseconds in string form; null when no expiry has been saved.
    private val expirationDate: Date?
        get() = prefs.getString(EXPIRES_IN, null)?.toLong()?.let(::Date)

    private val hasRefreshToken: Boolean
        get() = prefsForRefreshToken.read() != null

    // eta is in seconds, so 3,600 gives a date 3,600,000 ms from now. Multiplying by 1_000L keeps
    // the arithmetic in Long, so a large eta cannot overflow Int.
    private fun makeExpirationDate(eta: Int): Date =
        Date(System.currentTimeMillis() + eta * 1_000L)

    /** Unguarded: only [refresh] may call this, through [refreshFlight]. */
    private suspend fun performRefresh() {
        // Without a refresh token there is nothing to send, so the call returns and the stored
        // tokens stay untouched.
        val refreshToken = prefsForRefreshToken.read() ?: run {
            Log.warn("Not refreshing OAuth2 tokens: no refresh token stored")
            return
        }

        // Captured before the network call so that both the success path and the failure path can
        // tell whether a logout ran meanwhile.
        val startedGeneration = logoutGeneration.get()
        try {
            val response = OAuth2LoginSession(config, scheme, urlFactory, privacyPolicyConsent)
                .refresh(refreshToken)

            // A logout may have raced the refresh network call; don't store stale tokens.
            if (startedGeneration != logoutGeneration.get()) return

            // Each token is written only when the response has it and it differs from the stored
            // raw value. A response that omits a token therefore keeps the old one, and a refresh
            // that changes nothing emits nothing.
            var changed = false
            response.accessToken?.let { newToken ->
                if (prefsForAccessToken.read()?.raw != newToken.raw) {
                    prefsForAccessToken.write(newToken)
                    changed = true
                }
            }
            response.idToken?.let { newToken ->
                if (prefsForIdToken.read()?.raw != newToken.raw) {
                    prefsForIdToken.write(newToken)
                    changed = true
                }
            }
            response.refreshToken?.let { newToken ->
                if (prefsForRefreshToken.read()?.raw != newToken.raw) {
                    prefsForRefreshToken.write(newToken)
                    changed = true
                }
            }
            // The expiry is renewed whenever the response carries expiresIn, even when no token
            // changed.
            response.expiresIn?.let { expiresIn ->
                setExpirationDate(makeExpirationDate(expiresIn.toInt()))
            }
            // Marks the id token as fresh, so idToken skips its claim check until the next
            // lifecycle event.
            refreshedInThisForegroundSession = true
            if (changed) {
                emitChangedCredentials()
            }
        } catch (e: Throwable) {
            Log.error("Error refreshing OAuth2 tokens: $e")
            // With silent login forced off, credentials are cleared only for a terminal rejection
            // while the stored refresh token is still the one sent. If another flow replaced it,
            // or logOut ran, the newer state is kept.
            if (
                shouldClearCredentialsAfterRefreshFailure(
                    throwable = e,
                    oauth2IdToken = refreshToken.raw,
                    // A logout during the request counts as a replaced token.
                    currentIdToken = prefsForRefreshToken.read()?.raw?.takeIf { startedGeneration == logoutGeneration.get() },
                    enableSilentLogin = false,
                )
            ) {
                Log.warn("Clearing OAuth2 credentials: the identity provider rejected the refresh token")
                // Bumped before deleting so that an in-flight login also discards the tokens it
                // receives.
                logoutGeneration.incrementAndGet()
                deleteData()
                emitChangedCredentials()
            }
        }
    }

    // A null date stores null, which Android's putString treats as removing the key, so
    // expirationDate then reads null.
    private fun setExpirationDate(date: Date?) {
        prefs.edit()
            .putString(EXPIRES_IN, date?.time?.toString())
            .apply()
    }

    // Refreshes first when an expiry is saved, less than ONE_MINUTE remains and a refresh token
    // exists. After a refresh it rereads storage and returns one of three values: the new token,
    // the old one if the refresh failed without clearing, or null if credentials were cleared.
    // With no stored expiry it never refreshes.
    suspend fun accessToken(): String? =
        prefsForAccessToken.read()?.let { hasAccessToken ->
            val isExpiredSoon =
                expirationDate?.let { expirationDate ->
                    val remaining = expirationDate.time - System.currentTimeMillis()
                    remaining < ONE_MINUTE && hasRefreshToken
                }
                    ?: false

            if (isExpiredSoon) {
                refresh()
                return prefsForAccessToken.read()?.raw
            }

            hasAccessToken.raw
        }

    // Reads storage only and never triggers a refresh.
    val currentAccessToken: String?
        get() = prefsForAccessToken.read()?.raw

    // Reads the token named by usernameSource.first, decodes its JWT payload and walks it along
    // usernameSource.second. It gives null for a missing usernameSource, token or payload, and for
    // a result that is not a String. Exceptions are logged and also give null.
    val userName: String?
        get() =
            runCatching {
                val token = config.usernameSource?.let { usernameSource ->
                    val rawToken =
                        when (usernameSource.first) {
                            OAuth2Config.UsernameToken.ACCESS -> prefsForAccessToken.read()?.raw
                            OAuth2Config.UsernameToken.ID -> prefsForIdToken.read()?.raw
                        }
                        ?: return null

                    val keys = usernameSource.second
                    // These return statements leave the whole getter with null, not just the let
                    // block.
                    val payload = Jwt.payload(rawToken) ?: return null
                    walkObject(payload, keys)
                }
                token as? String
            }
                .onFailure {
                    Log.error("Error getting username: $it")
                }
                .getOrNull()

    val currentIdToken: String?
        get() = prefsForIdToken.read()?.raw

    fun hasAccessToken(): Boolean =
        prefsForAccessToken.read() != null

    fun hasIdToken(): Boolean =
        prefsForIdToken.read() != null

    // Unlike accessToken, staleness comes from the token's own claims through
    // idTokenRequiresRefresh with silent login off; the stored expiry is not consulted.
    suspend fun idToken(): String? =
        prefsForIdToken.read()?.let { storedToken ->
            // A token obtained or refreshed in this foreground session counts as fresh.
            val isStale = !refreshedInThisForegroundSession && idTokenRequiresRefresh(
                idToken = storedToken.raw,
                idTokenMaxAgeOverride = config.idTokenMaxAgeOverride,
                now = Date(),
            )
            // Without a refresh token, a stale id token is still returned as is.
            if (isStale && hasRefreshToken) {
                refresh()
                return prefsForIdToken.read()?.raw
            }

            storedToken.raw
        }

    // Bumping the generation first makes any login or refresh suspended on the network drop its
    // result. Deletion happens at once and only the emission is launched, so logOut returns before
    // collectors hear of it.
    fun logOut() {
        logoutGeneration.incrementAndGet()
        deleteData()
        launchWithOuterScope(scope) {
            emitChangedCredentials()
        }
    }

    // Runs the interactive sign-in in scope and returns its Job. The session is kept in session,
    // and in TemporaryObjectHolder under two keys, while session.login suspends.
    fun login(context: Context, signUp: Boolean = false): Job =
        launchWithOuterScope(scope) {
            val startedGeneration = logoutGeneration.get()
            try {
                val session = OAuth2LoginSession(config, scheme, urlFactory, privacyPolicyConsent).also {
                    this@OAuth2LoginManager.session = it
                    TemporaryObjectHolder.save("Oauth2Session", it)
                    TemporaryObjectHolder.save("Oauth2LoginInProgress", true)
                }

                val response = session.login(context, signUp)

                this@OAuth2LoginManager.session = null

                // A logout may have raced the token exchange; don't store the sign-in's tokens.
                if (startedGeneration != logoutGeneration.get()) {
                    return@launchWithOuterScope
                }

                // The access token is always written, but id and refresh tokens only when the
                // response has them, so previously stored ones otherwise remain.
                prefsForAccessToken.write(response.accessToken)
                response.idToken?.let { prefsForIdToken.write(it) }
                response.refreshToken?.let { prefsForRefreshToken.write(it) }
                // For example, expiresIn 3,600 stores an expiry one hour ahead, which accessToken
                // later checks.
                setExpirationDate(makeExpirationDate(response.expiresIn.toInt()))
                // The tokens were just issued by the login.
                refreshedInThisForegroundSession = true

                Log.info("Logged in successfully")

                emitChangedCredentials()
            } catch (e: Throwable) {
                Log.error("Error logging in: $e")
                // A failed login also deletes any tokens stored before it and emits the change.
                deleteData()
                emitChangedCredentials()
            }
        }

    /**
     * Single-flight: concurrent callers share one in-flight refresh (and its result).
     */
    suspend fun refresh() {
        refreshFlight.run()
    }

    companion object {
        /**
         * 60,000 ms, the same lead time as EXPIRATION_THRESHOLD, used for the access-token expiry
         * check.
         */
        private const val ONE_MINUTE: Long = 1_000L * 60
        /**
         * The key for the expiry timestamp in prefs; it is the same string as the top-level
         * KEY_EXPIRATION_TIME.
         */
        private const val EXPIRES_IN: String = "OAuth2LoginManager.ExpiresIn"
    }
}
