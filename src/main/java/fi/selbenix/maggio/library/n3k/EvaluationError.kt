/*
 * Each case is a data class or object whose fields also build its message, so a when over the
 * sealed type can match a case and read the failing node or type names.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode
import fi.selbenix.common.appconfig.n3k.FontStyle
import kotlin.reflect.KClass

/**
 * Errors raised while evaluating layout expressions.
 */
sealed class EvaluationError(message: String) : Exception(message) {
    data object EmptyName : EvaluationError("Empty name")

    data class MissingValue(val expression: ExpressionTreeNode) :
        EvaluationError("No value for $expression")

    data class BadType(val expectedType: String, val gotType: String) :
        EvaluationError("Expected $expectedType, got $gotType")

    /**
     * Unlike BadType, it also keeps the expression whose value had the wrong type.
     */
    data class BadExpressionType(val expression: ExpressionTreeNode, val expectedType: String, val gotType: String) :
        EvaluationError("Expected $expectedType from $expression, got $gotType")

    data class FontNotFound(val family: String, val style: FontStyle, val weight: Int) :
        EvaluationError("No font $family $style $weight")

    data class IncompleteValue(val type: KClass<*>, val parameter: String) :
        EvaluationError("$type is missing $parameter")
}
