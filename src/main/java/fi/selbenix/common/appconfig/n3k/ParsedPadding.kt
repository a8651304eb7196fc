/*
 * Holds padding either as an unevaluated expression tree or as a fixed amount with a unit.
 */
package fi.selbenix.common.appconfig.n3k

sealed class ParsedPadding {
	data class Expression(val expr: ExpressionTreeNode): ParsedPadding() {
	}
	data class Value(val amount: Double, val unit: SizeUnit): ParsedPadding()

	/**
	 * Each accessor returns null for the other variant, so callers can branch without an explicit
	 * cast.
	 */
	val asExpression: Expression?
		get() = this as? Expression

	val asValue: Value?
		get() = this as? Value
}
