package fi.selbenix.editions

/**
 * Hands out the editions of one query a page at a time; each call of [next] gives the following page.
 */
interface Paginator {
    fun next(callback: (Result<Page>) -> Unit)
}
