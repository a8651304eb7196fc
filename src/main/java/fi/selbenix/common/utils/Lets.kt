package fi.selbenix.common.utils

/** The values as one tuple when none is null, else null. */
fun <A : Any, B : Any> allLetTuple(a: A?, b: B?): Pair<A, B>? =
    if (a != null && b != null) Pair(a, b) else null

fun <A : Any, B : Any, C : Any> allLetTuple(a: A?, b: B?, c: C?): Triple<A, B, C>? =
    if (a != null && b != null && c != null) Triple(a, b, c) else null

fun <A : Any, B : Any, C : Any, D : Any> allLetTuple(a: A?, b: B?, c: C?, d: D?): Tuple4<A, B, C, D>? =
    if (a != null && b != null && c != null && d != null) Tuple4(a, b, c, d) else null
