/*
 * Forwards an Optional argument to BookDetailsFragment.onOptional; any other type fails the cast.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.common.Optional

class BookDetailsFragmentLambda26 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = BookDetailsFragment.onOptional(p1 as Optional<*>)
}
