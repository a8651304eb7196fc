/*
 * Adapts a two-argument callback to BookDetailsFragment.bindTriple, casting its arguments to
 * Boolean and Triple.
 */
package fi.selbenix.booklibraryui.fragments

import kotlin.Triple

class BookDetailsFragmentLambda11 : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = BookDetailsFragment.bindTriple(p1 as kotlin.Boolean, p2 as Triple<*, *, *>)
}
