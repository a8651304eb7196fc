/*
 * Re-exports, as Kotlin top-level getters and functions, the layout expression functions and
 * wrapper helpers that sit as statics on the *Kt classes of this package. Each getter calls its
 * static accessor on every read, and nothing is cached in this file.
 */
package fi.selbenix.maggio.library.n3k.functions

import fi.selbenix.maggio.library.n3k.AnyFunc

// Kotlin entry points, with typed parameters, to the functions of layout expressions that the
// *Kt classes of this package hold as static members.

val colorSingleFunc: AnyFunc get() = ColorFunctionsKt.getColorSingleFunc()
val colorLightDarkFunc: AnyFunc get() = ColorFunctionsKt.getColorLightDarkFunc()
val colorWithAlphaFunc: AnyFunc get() = ColorFunctionsKt.getColorWithAlphaFunc()
val getAttrFunc: AnyFunc get() = GetAttrKt.getGetAttrFunc()
val isEmptyFunc: AnyFunc get() = IsEmptyKt.isEmptyFunc()
val isNilFunc: AnyFunc get() = IsNilKt.isNilFunc()
val lengthFunc: AnyFunc get() = LengthKt.getLengthFunc()
/**
 * This is backed by schoolbookRound. For example, -1.5 gives signum -1 times floor(1.5 + 0.5),
 * which is -2, and 0.4 gives floor(0.9), which is 0.
 */
val roundFunc: AnyFunc get() = RoundKt.getRoundFunc()
val textAlignmentFunc: AnyFunc get() = TextAlignmentKt.getTextAlignmentFunc()
val zeroPadFunc: AnyFunc get() = ZeroPadKt.getZeroPadFunc()

fun numberAsInt(value: Any?): Int? = HelperTypesKt.numberAsInt(value)
fun wrapDoubleDoubleFunc1(f: (Double) -> Double): AnyFunc = HelperTypesKt.wrapDoubleDoubleFunc1(f)
fun wrapDoubleDoubleDoubleFunc2(f: (Double, Double) -> Double): AnyFunc = HelperTypesKt.wrapDoubleDoubleDoubleFunc2(f)
fun wrapIntBoolFunc1(f: (Int) -> Boolean): AnyFunc = HelperTypesKt.wrapIntBoolFunc1(f)
fun wrapStringStringFunc1(f: (String) -> String): AnyFunc = HelperTypesKt.wrapStringStringFunc1(f)
