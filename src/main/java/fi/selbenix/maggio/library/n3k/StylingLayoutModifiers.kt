package fi.selbenix.maggio.library.n3k

/**
 * The modifiers of one layout pass. An item is named by its article's originalIndex; where an
 * item has several force-height modifiers, the first one counts.
 */
data class StylingLayoutModifiers(val modifiers: List<StylingLayoutModifier>) {
    val containsOmitPlaceholder: Boolean
        get() = modifiers.any { it is StylingLayoutModifier.OmitPlaceholder }

    val containsForceHeight: Boolean
        get() = modifiers.any { it is StylingLayoutModifier.ForceHeight }

    fun adding(more: List<StylingLayoutModifier>): StylingLayoutModifiers = StylingLayoutModifiers(modifiers + more)

    fun forcedHeight(originalIndex: Int): Double? =
        modifiers.firstNotNullOfOrNull { (it as? StylingLayoutModifier.ForceHeight)?.takeIf { m -> m.originalIndex == originalIndex }?.height }

    fun shouldOmitPlaceholder(originalIndex: Int): Boolean =
        modifiers.any { it is StylingLayoutModifier.OmitPlaceholder && it.originalIndex == originalIndex }

    companion object {
        val empty = StylingLayoutModifiers(emptyList())
    }
}
