@file:JvmName("ExpressionEvaluatorKt")
@file:JvmMultifileClass

package fi.selbenix.maggio.library.n3k

/**
 * The value conversions of layout expressions, beside the evaluator in ExpressionEvaluator.kt.
 */
fun Any.asDouble(): Double? = (this as? Number)?.toDouble()

/**
 * Like asDouble, but a value that is not a number throws.
 */
fun forceAsDouble(value: Any): Double =
    value.asDouble() ?: throw EvaluationError.BadType("Double", value::class.toString())

@JvmName("forceAsDoubleValue")
fun Any.forceAsDouble(): Double = forceAsDouble(this)

/**
 * Values that names can be looked up in: namespaces as they are, maps and lists wrapped.
 */
fun Any.asNamespace(): EvaluationNamespace? =
    when (this) {
        is EvaluationNamespace -> this
        is Map<*, *> -> @Suppress("UNCHECKED_CAST") MapNamespace(this as Map<String, Any?>)
        is List<*> -> EvaluationNamespaceCollectionWrapper(this)
        else -> null
    }
