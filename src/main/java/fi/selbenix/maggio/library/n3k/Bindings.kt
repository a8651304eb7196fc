/*
 * Evaluates layout-specification bindings into named values layered over a parent evaluation
 * context. Bindings run in list order and each result goes into an overlay map, so later
 * expressions can use earlier names. Conditional bindings are first filtered by their condition
 * and then concatenated. The try variants catch any exception, log a warning and fall back to an
 * empty names context. run exposes the computed values to a body and copies back whatever the body
 * defines.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ConditionalBindings
import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.LayoutSpecification

class Bindings(private val context: BindingsEvaluationContext) {
    companion object {
        fun makeWithSpecBidings(
            bindings: List<Map<String, ExpressionTreeNode>>,
            context: EvaluationContext,
        ): Bindings {
            // A key bound twice keeps the last value written.
            val newNames = mutableMapOf<String, Any?>()
            var newContext = BindingsEvaluationContext.makeWithOverlayNames(context, newNames)

            for (binding in bindings) {
                for ((key, value) in binding.entries) {
                    // Evaluated against the overlay built from earlier results, so with [{a: 1},
                    // {b: a + 1}] b sees a = 1 and gets 2. An exception here aborts the whole set.
                    val result = evaluate(value, newContext)
                    newNames[key] = result
                    // Rebuild the context so later bindings can see earlier ones
                    newContext = BindingsEvaluationContext.makeWithOverlayNames(context, newNames)
                }
            }
            return Bindings(newContext)
        }

        fun tryWithSpecBindings(
            bindings: List<Map<String, ExpressionTreeNode>>,
            log: StylingLog,
            context: EvaluationContext,
        ): Bindings {
            return try {
                makeWithSpecBidings(bindings, context)
            } catch (e: Exception) {
                log.warn("Failed to add spec bindings", e)
                // The fallback sits over EmptyNamespace, so the parent context's namespace is not
                // reachable through it either.
                val intermediateBindingsContext = BindingsEvaluationContext.makeWithOnlyNames(context, emptyMap())
                Bindings(intermediateBindingsContext)
            }
        }

        fun makeWithConditionalBindings(bindings: List<ConditionalBindings>, context: EvaluationContext): Bindings {
            // Every condition is checked against the original context, never against names bound
            // by earlier matching groups.
            val matchingConditionalBindings = bindings.filter {
                evaluateConditional(it.conditional, context)
            }
            val allBindings = mutableListOf<Map<String, ExpressionTreeNode>>()
            for (conditionalBinding in matchingConditionalBindings) {
                allBindings.addAll(conditionalBinding.content)
            }
            // If no condition matches, the list is empty and the result is an overlay with no new
            // names.
            return makeWithSpecBidings(allBindings, context)
        }

        fun tryWithConditionalBindings(
            bindings: List<ConditionalBindings>,
            log: StylingLog,
            context: EvaluationContext,
        ): Bindings {
            return try {
                makeWithConditionalBindings(bindings, context)
            } catch (e: Exception) {
                log.warn("Failed to add conditional bindings", e)
                val intermediateBindingsContext = BindingsEvaluationContext.makeWithOnlyNames(context, emptyMap())
                Bindings(intermediateBindingsContext)
            }
        }

        /**
         * Only the specification's conditional bindings are used here.
         */
        fun tryWithSpec(specification: LayoutSpecification, log: StylingLog, context: EvaluationContext): Bindings {
            return tryWithConditionalBindings(specification.bindings, log, context)
        }

        fun makeWithNames(names: Map<String, Any?>, context: EvaluationContext): Bindings {
            val intermediateBindingsContext =
                BindingsEvaluationContext.makeWithOverlayNames(context, names)
            return Bindings(intermediateBindingsContext)
        }
    }

    val values: Map<String, Any?>
        get() {
            return context.splitNamespace.allLocalValues
        }

    /**
     * Gives body a fresh SplitNamespace with no local names, layered over the caller's namespace
     * plus these values. Anything body stores there is copied into namespace only after body
     * returns, so nothing is copied if body throws.
     */
    fun <Result> run(namespace: SplitNamespace, body: (SplitNamespace) -> Result): Result {
        val nextNamespace = BindingsNamespace(namespace, MapNamespace(values))
        val nextSplit = SplitNamespace(nextNamespace, mapOf())

        val result = body(nextSplit)

        namespace.putAll(nextSplit.allLocalValues)

        return result
    }
}
