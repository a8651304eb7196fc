package fi.selbenix.maggio.library.entitlements

import android.util.Base64
import org.json.JSONObject

/**
 * A JSON Web Token read without checking its signature: the server that issued it checks it.
 * The constructor throws when the payload cannot be read.
 */
class Jwt(val jwt: String) {
    val payloadJson: JSONObject = payload(jwt) ?: throw IllegalArgumentException("Malformed JWT")

    val sub: String? = payloadJson.optString("sub").takeIf { payloadJson.has("sub") }

    /** The entitlements claim, or null when the token has none. */
    val entitlements: List<String>? = payloadJson.optJSONArray("entitlements")?.let { array ->
        (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotEmpty) }
    }

    companion object {
        /** The token's payload, or null when it is not three parts with a JSON object in the middle. */
        fun payload(jwt: String): JSONObject? = try {
            val parts = jwt.split('.')
            if (parts.size != 3) {
                null
            } else {
                JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
            }
        } catch (e: Exception) {
            null
        }
    }
}
