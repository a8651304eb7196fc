/*
 * Declares the closed set of exceptions an evaluation run can throw, each carrying the details of
 * one failure; because the class is sealed, a when over RunError can list every case without an
 * else.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.ExpressionTreeNode

sealed class RunError : Exception() {
    data class ParameterConversionFailure(
        val position: Int,
        val argument: Any?,
        val type: String,
    ) : RunError()

    data class ReturnValueConversionFailure(
        val value: Any?,
        val expectedType: String,
    ) : RunError()

    data class BadNumberOfArguments(val expected: Int, val actual: Int) : RunError()
    data class MissingRequiredValue(val expression: ExpressionTreeNode) : RunError()
}
