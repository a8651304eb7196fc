/*
 * Wraps an identifier string that is lowercased with the root locale and NFKD-normalized at
 * creation, so equality and hashing compare the normalized text. Instances come only from newGuid,
 * which returns null for an empty string or one of 1000 characters or more. The string need not be
 * a UUID: uuid parses it on each access and yields null, with a logged warning, when parsing
 * fails. Kotlin serialization goes through GuidSerializer.
 */
package fi.selbenix.common

import android.os.Parcelable
import java.io.Serializable
import java.text.Normalizer
import java.util.Locale
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
@kotlinx.serialization.Serializable(with = GuidKotlinSerializer::class)
class Guid private constructor(
        private val string: String,
) : Parcelable, Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Guid) return false

        if (string != other.string) return false

        return true
    }

    /**
     * A non-UUID value such as "abc" gives null.
     */
    val uuid: UUID?
        get() = runCatching {
            UUID.fromString(string)
        }.onFailure { Log.warn(it) }.getOrNull()

    override fun hashCode(): Int = string.hashCode()

    override fun toString(): String = string

    companion object {
        @JvmStatic
        fun newGuid(string: String): Guid? =
                if (isValidGuidString(string)) {
                    // For example, "ABC-Def" is stored as "abc-def".
                    Guid(normalizedString(string))
                } else {
                    null
                }

        /**
         * A length of 999 passes and 1000 fails.
         */
        private fun isValidGuidString(string: String?) = string != null &&
                string.isNotEmpty() &&
                string.length < 1000

        private fun normalizedString(string: String) = Normalizer
                .normalize(string.lowercase(Locale.ROOT), Normalizer.Form.NFKD)
    }
}

/** GuidSerializer as a Kotlin object, the form that the serialization plugin can instantiate. */
internal object GuidKotlinSerializer : kotlinx.serialization.KSerializer<Guid> by GuidSerializer.INSTANCE
