@file:JvmName("LayoutFloatExtensionCalls")

package fi.selbenix.maggio.library.n3k

// The extension form that the Kotlin callers use; the conversions are in LayoutFloatExtensionsKt.

fun Float.pxToPoints(): Float = LayoutFloatExtensionsKt.pxToPoints(this)

fun Float.dpToPixels(): Float = LayoutFloatExtensionsKt.dpToPixels(this)

fun Double.dpToPixels(): Double = LayoutFloatExtensionsKt.dpToPixels(this)

fun Double.pxToPoints(): Double = LayoutFloatExtensionsKt.pxToPoints(this)

fun Int.pxToPoints(): Double = LayoutFloatExtensionsKt.pxToPoints(this.toDouble())
