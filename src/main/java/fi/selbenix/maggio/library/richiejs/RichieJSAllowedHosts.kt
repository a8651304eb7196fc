package fi.selbenix.maggio.library.richiejs

import java.util.Locale

/**
 * The validated set of hosts permitted to use richiejs, built from the configured allowed-hosts
 * list. Entries may be an exact host ("example.com") or a domain wildcard ("*.example.com", which
 * matches subdomains only, not the apex "example.com"). Entries that are neither are ignored, so
 * an entry set to exactly "*" allows nothing.
 *
 * Origin rules are generated for https only.
 */
class RichieJSAllowedHosts(
    entries: List<String>,
) {
    private val exactHosts: Set<String>
    private val domainSuffixes: List<String>

    init {
        val exact = mutableSetOf<String>()
        val suffixes = mutableListOf<String>()
        entries.forEach { entry ->
            val host = entry.lowercase(Locale.ROOT)
            // Only a leading "*." marks a wildcard. A bare "*" fails the regex below.
            val isWildcard = host.startsWith("*.")
            val base = host.removePrefix("*.")
            // Dot-separated labels of a-z, 0-9 and '-' only. A scheme, port, path or empty label
            // rejects the entry.
            if (!HOST_REGEX.matches(base)) {
                // Invalid entries are ignored.
                return@forEach
            }
            if (isWildcard) {
                // The leading dot keeps "*.example.com" from matching "badexample.com".
                suffixes += ".$base"
            } else {
                exact += base
            }
        }
        exactHosts = exact
        domainSuffixes = suffixes
    }

    /** Whether [host] is permitted, compared case-insensitively. */
    fun contains(host: String): Boolean {
        val lowercased = host.lowercase(Locale.ROOT)
        if (lowercased in exactHosts) {
            return true
        }
        // The length check rejects a host equal to the suffix itself, such as ".example.com".
        return domainSuffixes.any { suffix -> lowercased.length > suffix.length && lowercased.endsWith(suffix) }
    }

    /** The https origin rules for the allowed hosts. */
    val originRules: Set<String>
        get() {
            val rules = mutableSetOf<String>()
            exactHosts.mapTo(rules) { host -> "https://$host" }
            domainSuffixes.mapTo(rules) { suffix -> "https://*$suffix" }
            return rules
        }

    companion object {
        /** Nothing allowed. */
        val none = RichieJSAllowedHosts(emptyList())

        private val HOST_REGEX = Regex("[a-z0-9-]+(\\.[a-z0-9-]+)*")
    }
}
