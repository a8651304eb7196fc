package fi.selbenix.maggio.library.n3k

/**
 * A tap target that runs its closure when the item is tapped. Expressions make these lazily, so
 * nothing happens at evaluation time.
 */
class TapAction(val closure: () -> Unit)
