package fi.selbenix.maggio.library.n3k

/**
 * A display item placed in the list: frame is where it sits (in its parent's coordinates for
 * children), targetFrame the rect its own content is drawn into. An alternatives container keeps
 * all its alternatives and shows the selected one's item as its only child.
 */
data class PositionedItem @JvmOverloads constructor(
    val frame: LayoutRect,
    val targetFrame: LayoutRect,
    val displayItem: DisplayItem,
    val children: List<PositionedItem>,
    val alternatives: PositionedAlternatives? = null,
) {
    val nodeId: String?
        get() = displayItem.nodeId
}
