/*
 * Wraps the two rows of a podcast detail list, a cover header and an episode, as view holders that
 * keep their bindings.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailPodcastItemBinding

internal sealed class PodcastViewHolder(view: View): RecyclerView.ViewHolder(view) {
    class Header(val binding: BooklibraryuiDetailCoverHeaderBinding): PodcastViewHolder(binding.root)
    class Episode(val binding: BooklibraryuiDetailPodcastItemBinding): PodcastViewHolder(binding.root)
}
