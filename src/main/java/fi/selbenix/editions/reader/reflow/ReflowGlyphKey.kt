package fi.selbenix.editions.reader.reflow

import fi.selbenix.common.Log

/** A reference to one glyph record: the store it comes from and its item number. The string
 *  form is `"store/item"`. */
public data class ReflowGlyphKey(
    /** Store name, e.g. "common" for the common glyph store. */
    public val store: String,
    /** Item number within the named store. */
    public val item: Int,
) {
    public companion object {
        /** Parses "store/item". Item must be a non-negative integer. */
        public fun parse(string: String): ReflowGlyphKey? {
            // Splitting is at the first slash, so "a/b/3" is rejected because "b/3" is not an
            // integer.
            val slash = string.indexOf('/')
            val item =
                if (slash <= 0) {
                    null
                } else {
                    string.substring(slash + 1).toIntOrNull()?.takeIf { it >= 0 }
                }
            // Every rejected string is logged and gives null.
            if (item == null) {
                Log.error("reflow: invalid glyph-store key $string")
                return null
            }
            return ReflowGlyphKey(store = string.substring(0, slash), item = item)
        }
    }
}
