/*
 * Combines two to seven Singles through Single.zip into a Pair, Triple or TupleN that holds each
 * result in argument order. It also offers two helpers: one passes a list of sources to a
 * callback, and one builds a cached Single from a callback-style closure.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.utils.Tuple4
import fi.selbenix.common.utils.Tuple5
import fi.selbenix.common.utils.Tuple6
import fi.selbenix.common.utils.Tuple7
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleSource

object Singles {
    /**
     * The zipToTuple overloads differ only in arity, and the combiner puts the value of sN at
     * position N, so s1 yielding 1 and s2 yielding "a" gives Pair(1, "a").
     */
    fun <T1, T2, T3> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>): Single<Triple<T1, T2, T3>> =
        Single.zip(s1, s2, s3) { v1, v2, v3 -> Triple(v1, v2, v3) }

    fun <T1, T2, T3, T4> zipToTuple(s1: Single<T1>, s2: Single<T2>, s3: Single<T3>, s4: Single<T4>): Single<Tuple4<T1, T2, T3, T4>> =
        Single.zip(s1, s2, s3, s4) { v1, v2, v3, v4 -> Tuple4(v1, v2, v3, v4) }

    fun <T1, T2, T3, T4, T5> zipToTuple(
        s1: Single<T1>,
        s2: Single<T2>,
        s3: Single<T3>,
        s4: Single<T4>,
        s5: Single<T5>
    ): Single<Tuple5<T1, T2, T3, T4, T5>> =
        Single.zip(s1, s2, s3, s4, s5) { v1, v2, v3, v4, v5 -> Tuple5(v1, v2, v3, v4, v5) }

    fun <T1, T2, T3, T4, T5, T6> zipToTuple(
        s1: Single<T1>,
        s2: Single<T2>,
        s3: Single<T3>,
        s4: Single<T4>,
        s5: Single<T5>,
        s6: Single<T6>
    ): Single<Tuple6<T1, T2, T3, T4, T5, T6>> =
        Single.zip(s1, s2, s3, s4, s5, s6) { v1, v2, v3, v4, v5, v6 -> Tuple6(v1, v2, v3, v4, v5, v6) }

    fun <T1, T2> zipToTuple(s1: Single<T1>, s2: Single<T2>): Single<Pair<T1, T2>> =
        Single.zip(s1, s2) { v1, v2 -> Pair(v1, v2) }

    fun <T1, T2, T3, T4, T5, T6, T7> zipToTuple(
        s1: Single<T1>,
        s2: Single<T2>,
        s3: Single<T3>,
        s4: Single<T4>,
        s5: Single<T5>,
        s6: Single<T6>,
        s7: Single<T7>
    ): Single<Tuple7<T1, T2, T3, T4, T5, T6, T7>> =
        Single.zip(s1, s2, s3, s4, s5, s6, s7) { v1, v2, v3, v4, v5, v6, v7 -> Tuple7(v1, v2, v3, v4, v5, v6, v7) }

    /**
     * Returns nothing and keeps no subscription, so results reach the caller only through callback
     * as one array in the list's order.
     */
    fun all(sources: List<SingleSource<out Any>>, callback: Function1<Array<Any?>, Unit>) {
        Single.zip(sources) { callback(it) }.subscribe()
    }

    // The closure receives a success callback and an error callback wired to the emitter.
    fun <T : Any> fromClosure(closure: Function2<(T) -> Unit, (Throwable) -> Unit, Unit>): Single<T> =
        Single.create<T> { emitter -> closure(emitter::onSuccess, emitter::onError) }.cache()
}
