/*
 * Per-item adjustments keyed by originalIndex: omit a placeholder, or force a fixed height.
 */
package fi.selbenix.maggio.library.n3k

sealed class StylingLayoutModifier {
    data class OmitPlaceholder(val originalIndex: Int): StylingLayoutModifier()
    data class ForceHeight(val originalIndex: Int, val height: Double): StylingLayoutModifier()
}
