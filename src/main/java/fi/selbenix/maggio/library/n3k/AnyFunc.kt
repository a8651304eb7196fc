package fi.selbenix.maggio.library.n3k

/**
 * A function callable from layout expressions; it gets its arguments already evaluated.
 */
interface AnyFunc {
    @Throws(RunError::class, EvaluationError::class)
    fun run(params: List<Any?>): Any?
}
