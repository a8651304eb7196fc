package fi.selbenix.maggio.library.n3k

/**
 * A mutable counter to track whether any alternatives container has already been assigned an alternative.
 *
 * Only a single active alternatives container per top-level item is supported.
 */
internal class ContainerCounter(var count: Int = 0)
