/*
 * Enables an alpha debug mode from a signed JWT. A deep-link intent with host "set" stores its
 * token query parameter in preferences. At startup, setDebugModeIfNeeded reads that token,
 * verifies it against an embedded EC public key and decodes it into DebugModeSettings. Debug mode
 * turns on only when the token verifies, names this app's package, has debug_mode true and an
 * expiration in the future. That single result drives both the alpha-build flag and the disabling
 * of certificate pinning. Because storing and checking are separate steps, a newly stored token
 * takes effect only at the next setDebugModeIfNeeded call.
 */
package fi.selbenix.maggio.library

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64

import fi.selbenix.common.AlphaBuildSettings
import fi.selbenix.common.Log

import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts

import java.security.KeyFactory
import java.security.Security
import java.security.interfaces.ECPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Date

import org.spongycastle.jce.provider.BouncyCastleProvider

@SuppressLint("ApplySharedPref")
object DebugMode {

    /**
     * Runs on first use of the object and registers the provider that ecPubKeyFromString requests
     * by the name "SC".
     */
    init {
        Security.addProvider(BouncyCastleProvider())
    }

    /**
     * Returns the verified claims, or logs and returns null when the key cannot be built or the
     * token is malformed, wrongly signed or expired.
     */
    private fun decodeJwt(key: String, jwt: String): Jws<Claims>? = try {
        Jwts.parser()
            .verifyWith(ecPubKeyFromString(key))
            .build()
            .parseSignedClaims(jwt)
    } catch (ex: Exception) {
        Log.error(ex)
        null
    }

    @JvmStatic
    fun didReceiveJwt(preferences: SharedPreferences, intent: Intent): Boolean {
        return saveDebugModeSettingsFromIntent(intent, preferences)
    }

    /**
     * The string is Base64 of an X.509 SubjectPublicKeyInfo, and Base64.DEFAULT skips the embedded
     * newline.
     */
    private fun ecPubKeyFromString(key: String): ECPublicKey {
        val keyFactory = KeyFactory.getInstance("ECDSA", "SC")
        val keyBytes = Base64.decode(key, Base64.DEFAULT)
        return keyFactory.generatePublic(X509EncodedKeySpec(keyBytes)) as ECPublicKey
    }

    private fun saveDebugModeSettingsFromIntent(intent: Intent, preferences: SharedPreferences): Boolean {
        val uri = intent.data ?: return false
        if (uri.host != "set") return false
        val jwt = uri.getQueryParameter("token") ?: return false
        // The token is stored without being verified. commit writes synchronously, so the value is
        // persisted before true is returned.
        preferences.edit().putString("DebugMode.jwt", jwt).commit()
        return true
    }

    internal fun decodeDebugModeSettings(context: Context, jwt: String?): DebugModeSettings? {
        if (jwt == null) return null
        val claims = decodeJwt(
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAETcbJ+RhP4jfCTYbjifETJ0LrozMy\n" +
                "MT7DjbiuNP/2CqAPQQCVtd7DW5louXdVFwOVf8pLqNFFxFvgG0DpXusyfA==",
            jwt,
        ) ?: return null
        // Settings whose application_id differs from this app's package name are dropped, giving
        // null.
        return DebugModeSettings.from(claims)?.takeIf { it.applicationId == context.packageName }
    }

    fun setDebugModeIfNeeded(context: Context, preferences: SharedPreferences) {
        val debugModeSettings = decodeDebugModeSettings(
            context,
            preferences.getString("DebugMode.jwt", null),
        )

        // When nothing decoded, the comparison uses 0 and fails. An expiration one hour ahead has
        // a time greater than now, so the mode is enabled.
        val isAlphaBuild = (debugModeSettings?.debugModeEnabled == true) &&
            (debugModeSettings?.expirationDate?.time ?: 0L) > System.currentTimeMillis()

        // Both settings get the same value on every call, so an invalid or expired token also
        // switches alpha mode off and pinning back on.
        AlphaBuildSettings.setIsAlphaBuild(isAlphaBuild)
        UrlDownloadQueueSettingsPrivateApi.INSTANCE.setCertificatePinningDisabled(isAlphaBuild)
    }

    data class DebugModeSettings(
        val expirationDate: Date,
        val debugModeEnabled: Boolean,
        val applicationId: String,
    ) {
        companion object {
            /**
             * A missing or wrongly typed claim, such as a debug_mode that is not a Boolean, makes
             * construction throw. The error is logged and null is returned.
             */
            fun from(jwt: Jws<Claims>): DebugModeSettings? = try {
                DebugModeSettings(
                    jwt.payload.expiration,
                    jwt.payload["debug_mode"] as Boolean,
                    jwt.payload["application_id"] as String,
                )
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        }
    }
}
