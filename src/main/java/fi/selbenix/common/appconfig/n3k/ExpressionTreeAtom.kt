package fi.selbenix.common.appconfig.n3k

import com.google.gson.annotations.SerializedName

/**
 * The leaves of an expression: a number, a number with a size unit, a string literal, or a
 * reference into the evaluation namespace.
 */
sealed class ExpressionTreeAtom {
    data class Number(val number: Double) : ExpressionTreeAtom()

    data class NumberAndUnit(
        @SerializedName("v") val number: Double,
        @SerializedName("u") val unit: SizeUnit,
    ) : ExpressionTreeAtom()

    data class String(val string: kotlin.String) : ExpressionTreeAtom()

    data class Reference(val ref: ExpressionTreeReferenceSpecifier) : ExpressionTreeAtom()
}
