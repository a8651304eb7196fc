/*
 * Binds a podcast identifier to a callback that forwards it, with an Optional argument, to
 * BookDetailsFragment.onPodcast.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.feed.PodcastIdentifier
import fi.selbenix.common.Optional

class BookDetailsFragmentLambda41(
    @JvmField val identifier: PodcastIdentifier,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = BookDetailsFragment.onPodcast(identifier, p1 as Optional<*>)
}
