package fi.selbenix.maggio.library.login.oauth2

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.utils.getOrMigratePreferences
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.io.model.OAuth2Config
import java.util.Date
import org.json.JSONObject

/**
 * An empty path returns obj itself. A non-object value reached early ends the walk and is returned
 * as is.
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
 * Clears only on a terminal refresh failure, never with silent login, and only while the failed
 * token is still current, so a newer token survives.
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
    return if (value is JSONObject) {
        walkObject(value, path)
    } else {
        value
    }
}

private fun walkIndexed(
    obj: JSONObject,
    index: Int,
    path: List<OAuth2Config.UsernamePathElement>,
): Any? {
    val array = obj.optJSONArray(index.toString())
    if (array == null) {
        Log.warn("Trying to access index $index in a non-array value")
        return null
    }

    if (array.length() <= index) {
        Log.warn("Invalid index $index for a ${array.length()} element array")
        return null
    }

    val value = array.get(index)
    return walkObject(value as JSONObject, path)
}

private const val EXPIRATION_THRESHOLD = 60_000L

fun idTokenRequiresRefresh(
    idToken: String,
    idTokenMaxAgeOverride: Int?,
    now: Date,
    enableSilentLogin: Boolean = false,
): Boolean {
    // A token whose payload cannot be read never triggers a refresh.
    val payload = Jwt.payload(idToken) ?: return false

    val iat = if (payload.has("iat")) payload.optLong("iat") else null
    if (idTokenMaxAgeOverride != null && iat == null) {
        Log.warn("idTokenMaxAgeOverride is defined, but the token does not have an iat field. Falling back to using the exp field.")
    }

    // An override longer than the 60-second threshold applies even under silent login. For
    // example, 120 becomes 120000 ms.
    val aggressiveTokenExpiration =
        idTokenMaxAgeOverride != null && idTokenMaxAgeOverride * 1000L > EXPIRATION_THRESHOLD

    // The max age override applies only when the token carries an iat claim; otherwise exp is used.
    return if (iat != null && idTokenMaxAgeOverride != null && (aggressiveTokenExpiration || !enableSilentLogin)) {
        val expiration = Date(1000L * (iat + idTokenMaxAgeOverride))
        // Refresh starts within 60 s of expiry. For example, iat 1000 and override 3600 expire at
        // 4600 s, so refresh applies from 4540 s.
        expiration.time - now.time < EXPIRATION_THRESHOLD
    } else if (payload.has("exp")) {
        val expiration = Date(1000L * payload.optLong("exp"))
        expiration.time - now.time < EXPIRATION_THRESHOLD
    } else {
        false
    }
}

private const val KEY_EXPIRATION_TIME = "OAuth2LoginManager.ExpiresIn"

internal fun Context.prefs(name: String): SharedPreferences =
    getOrMigratePreferences(this, name)
