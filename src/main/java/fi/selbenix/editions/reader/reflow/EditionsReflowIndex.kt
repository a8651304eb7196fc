package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log
import java.net.URI
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The per-organization index of Reflow tars, keyed by issue id:
 *
 * ```
 * {"format": "reflow-index/1", "abi": 1, "org": "<org-id>",
 *  "issues": {"<issue_id>": {"file": "<tar name>", "sha256": "<64 hex>"}, …}}
 * ```
 *
 * Links inside it are accepted only when they stay on the index's own scheme and host.
 */
public class EditionsReflowIndex private constructor(public val org: String, public val entries: Map<UUID, Entry>) {
    public data class Entry(
        public val tarUrl: URI,
        /** The source edition's package version, when the index carries one. */
        public val packageVersion: String?,
        /** The tar's sha256, lowercased. */
        public val sha256: String?,
    )

    public companion object {
        /**
         * Reads an index's bytes. Returns `null` for a document this build does not
         * speak (wrong format, missing org or ABI, unparseable) and for an index whose
         * org label disagrees with `expectedOrg`. An index of another ABI yields an
         * index without entries.
         */
        public fun parse(bytes: ByteArray, baseUrl: URI, expectedOrg: String? = null): EditionsReflowIndex? {
            val root: JsonObject = try {
                // Unparseable text or a non-object root both give `null`.
                Json.Default.decodeFromString(JsonElement.serializer(), String(bytes, Charsets.UTF_8)) as? JsonObject ?: return null
            } catch (t: Throwable) {
                return null
            }
            if (root.string("format") != FORMAT) {
                return null
            }
            val org: String = root.string("org") ?: return null
            val abi: Int = root.number(KEY_ABI)?.toInt() ?: return null
            // The org check runs before the ABI check, so a mismatched org returns `null` even
            // when its ABI is unsupported.
            if (expectedOrg != null && org != expectedOrg) {
                Log.error("reflow: the index asked for " + expectedOrg + " says it is " + org + "'s — not used")
                return null
            }
            if (abi != SUPPORTED_ABI) {
                Log.error("reflow: the index for " + org + " speaks ABI " + abi + ", this app speaks " + SUPPORTED_ABI + " — no reader mode from it")
                // The org has already passed the check above, so another ABI gives an index with
                // no entries rather than `null`.
                return EditionsReflowIndex(org, emptyMap())
            }
            val entries: HashMap<UUID, Entry> = HashMap()
            // A missing or non-object "issues" yields an index with zero entries, not a failure.
            for ((key: String, value: JsonElement) in (root.get("issues") as? JsonObject ?: emptyMap())) {
                // A key that is not a UUID skips only that entry.
                val issueId: UUID? = try {
                    UUID.fromString(key)
                } catch (t: Throwable) {
                    null
                }
                val entry: JsonObject? = value as? JsonObject
                val tarUrl: URI? = entry?.string("file")?.let { file ->
                    try {
                        baseUrl.resolve(file)
                    } catch (t: Throwable) {
                        null
                    }
                }
                // The link must stay where the index came from: a stale or tampered index
                // cannot aim the fetcher at another host.
                if (issueId == null || tarUrl == null || entry == null || !(tarUrl.getScheme() == baseUrl.getScheme() && tarUrl.getHost() == baseUrl.getHost())) {
                    Log.error("reflow: the index for " + org + " has an entry this app cannot use (" + key + ") — skipped")
                    continue
                }
                // Keys that parse to the same UUID, such as upper- and lowercase forms, collapse
                // into one entry, and the last one iterated wins. The sha256 is lowercased so it
                // compares equal to lowercase hex digests.
                entries.put(issueId, Entry(tarUrl, (entry.get("package_version") as? JsonPrimitive)?.content, entry.string("sha256")?.lowercase(Locale.ROOT)))
            }
            return EditionsReflowIndex(org, entries)
        }

        public const val FORMAT: String = "reflow-index/1"

        /** The key of the document's ABI version. */
        private const val KEY_ABI: String = "abi"

        /** The only ABI this build reads entries from. */
        private const val SUPPORTED_ABI: Int = 1
    }
}
