/*
 * Binds metadata to a callback that forwards it, with an Optional argument, to
 * BookDetailsFragment.onOptionalMetadata.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Optional

class BookDetailsFragmentLambda7(
    @JvmField val metadata: Metadata,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = BookDetailsFragment.onOptionalMetadata(metadata, p1 as Optional<*>)
}
