/*
 * Wraps the two rows of a playlist detail list, a cover header and a music track, as view holders
 * built on each binding's root view.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding

sealed class PlaylistViewHolder(view: View): RecyclerView.ViewHolder(view) {
    class Header(val binding: BooklibraryuiDetailCoverHeaderBinding): PlaylistViewHolder(binding.root)
    class Track(val binding: BooklibraryuiDetailMusicItemBinding): PlaylistViewHolder(binding.root)
}
