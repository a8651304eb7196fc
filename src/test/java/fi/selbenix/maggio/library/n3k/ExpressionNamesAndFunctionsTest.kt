/*
 * Checks name lookup and a set of standard functions. MapNamespace resolves a dotted path one part
 * at a time through maps, and through lists by count. ReadOnlySplitNamespace puts an overlay above
 * the constants. Each function is taken from its Kotlin holder and run on an argument list: it
 * converts each argument, checks the argument count, and throws a RunError when either fails.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.n3k.functions.HelperTypesKt
import fi.selbenix.maggio.library.n3k.functions.LengthKt
import fi.selbenix.maggio.library.n3k.functions.RoundKt
import fi.selbenix.maggio.library.n3k.functions.ZeroPadKt
import fi.selbenix.maggio.library.n3k.functions.GetAttrKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExpressionNamesAndFunctionsTest {
    @Test
    fun nestedNamesResolveThroughMapsListsAndOverlays() {
        val item = mapOf("article" to mapOf("title" to "Headline", "tags" to listOf("a", "b")))
        val constants = MapNamespace(mapOf("self" to item, "width" to 320.0))
        // The path is resolved part by part: self, then article, then title.
        assertEquals("Headline", constants.value(listOf("self", "article", "title")))
        // A list is looked into through its count.
        assertEquals(2, constants.value(listOf("self", "article", "tags", "count")))
        // A missing part, or a part that is no namespace, gives null rather than throwing.
        assertNull(constants.value(listOf("self", "article", "missing")))
        // width is a number, not a namespace, so looking into it gives null.
        assertNull(constants.value(listOf("width", "x")))
        // An empty path is an error, not null.
        assertThrows(EvaluationError.EmptyName::class.java) { constants.value(emptyList()) }

        // The overlay shadows the constants, except where it holds null.
        val overlay = ReadOnlySplitNamespace(constants, MapNamespace(mapOf("width" to 100.0, "self" to null)))
        // The overlay's 100.0 hides the constant 320.0.
        assertEquals(100.0, overlay.value(listOf("width")))
        // The overlay's null for self falls back to the constants' item.
        assertEquals("Headline", overlay.value(listOf("self", "article", "title")))
    }

    @Test
    fun functionsConvertTheirArgumentsAndCheckArity() {
        val round = RoundKt.getRoundFunc()
        // Halves round away from zero: 2.5 gives 3.0 and -2.5 gives -3.0.
        assertEquals(3.0, round.run(listOf(2.5)))
        assertEquals(-3.0, round.run(listOf(-2.5)))
        // An Int is accepted and the result is a Double; null passes through as null.
        assertEquals(2.0, round.run(listOf(2)))
        assertNull(round.run(listOf(null)))
        // A numeric string is not converted, and two arguments break the arity.
        assertThrows(RunError.ParameterConversionFailure::class.java) { round.run(listOf("2.5")) }
        assertThrows(RunError.BadNumberOfArguments::class.java) { round.run(listOf(1.0, 2.0)) }

        // The width 5 includes the minus sign: -42 gives "-0042".
        assertEquals("-0042", ZeroPadKt.getZeroPadFunc().run(listOf(-42, 5)))
        // 12345.7 is truncated to 12345, and a width of 3, shorter than the digits, cuts nothing.
        assertEquals("12345", ZeroPadKt.getZeroPadFunc().run(listOf(12345.7, 3)))
        // numberAsInt truncates toward zero.
        assertEquals(-2, HelperTypesKt.numberAsInt(-2.9))

        // Grapheme clusters: "e" with a combining accent counts once.
        assertEquals(2, LengthKt.getLengthFunc().run(listOf("e\u0301a")))
        // A list's length is its element count; a map has no length and is rejected.
        assertEquals(3, LengthKt.getLengthFunc().run(listOf(listOf(1, 2, 3))))
        assertThrows(RunError.ParameterConversionFailure::class.java) { LengthKt.getLengthFunc().run(listOf(mapOf("a" to 1))) }

        assertEquals("Headline", GetAttrKt.getGetAttrFunc().run(listOf(mapOf("title" to "Headline"), "title")))
        // The key must be a string: the Int 1 is not converted to "1".
        assertThrows(RunError.ParameterConversionFailure::class.java) { GetAttrKt.getGetAttrFunc().run(listOf(mapOf("1" to 1), 1)) }
    }
}
