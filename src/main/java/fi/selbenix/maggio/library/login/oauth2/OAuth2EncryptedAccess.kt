/*
 * Keeps one OAuth2 token in the preferences, with a flag telling whether the stored text is
 * ciphertext. write encrypts when it can and otherwise stores the raw token; read decrypts only
 * flagged text. Every instance uses one AES key, made on first use under a fixed alias, so all
 * tokens encrypted here share that key.
 */
package fi.selbenix.maggio.library.login.oauth2

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import fi.selbenix.common.Log
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * One stored OAuth2 token of kind [Type] in [prefs], encrypted with AES-GCM under a key that the
 * Android key store keeps. Where the device has no key store, the token is stored as it is.
 */
class OAuth2EncryptedAccess<Type : OAuth2TokenType>(private val prefs: SharedPreferences) {

    fun read(): OAuth2Token<Type>? {
        val stored = prefs.getString(KEY_TOKEN, null) ?: return null
        // A flagged value that cannot be decrypted gives null, never the stored ciphertext.
        val raw = if (prefs.getBoolean(KEY_ENCRYPTED, false)) decrypt(stored) ?: return null else stored
        return OAuth2Token(raw)
    }

    fun write(token: OAuth2Token<Type>) {
        val encrypted = encrypt(token.raw)
        // Both keys go into one edit, so the flag matches the text stored with it; a failed
        // encryption stores the raw token with the flag false.
        prefs.edit()
            .putString(KEY_TOKEN, encrypted ?: token.raw)
            .putBoolean(KEY_ENCRYPTED, encrypted != null)
            .apply()
    }

    fun delete() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_ENCRYPTED).apply()
    }

    private fun encrypt(raw: String): String? = try {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val iv = cipher.iv
        val bytes = cipher.doFinal(raw.toByteArray(Charsets.UTF_8))
        // The layout is one IV-length byte, the IV, then the ciphertext with its tag; a 12-byte IV
        // puts the ciphertext at offset 13.
        Base64.encodeToString(byteArrayOf(iv.size.toByte()) + iv + bytes, Base64.NO_WRAP)
    } catch (e: Exception) {
        Log.warn(e)
        null
    }

    /** Null when the key is gone (e.g. the app's data was restored on another device). */
    private fun decrypt(stored: String): String? = try {
        val data = Base64.decode(stored, Base64.NO_WRAP)
        val ivSize = data[0].toInt()
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag is 128 bits; the IV is read back from offsets 1 through ivSize.
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, data, 1, ivSize))
        // A changed value or one made under another key fails the tag check and throws, and the
        // catch turns that into null.
        String(cipher.doFinal(data, 1 + ivSize, data.size - 1 - ivSize), Charsets.UTF_8)
    } catch (e: Exception) {
        Log.warn(e)
        null
    }

    private fun key(): SecretKey {
        // load(null) must run before the Android key store can be queried.
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        // GCM without padding matches TRANSFORMATION; the key is made once, and later calls find
        // it by its alias.
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).apply {
            init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
        }.generateKey()
    }

    private companion object {
        const val KEY_STORE = "AndroidKeyStore"
        const val KEY_ALIAS = "oauth2_tokens"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_TOKEN = "token"
        const val KEY_ENCRYPTED = "encrypted"
    }
}
