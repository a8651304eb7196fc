/*
 * Wraps four row layouts (composition item, inline book, link and header) as RecyclerView view
 * holders, each keeping its generated view binding.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFeaturedLogoHeaderBinding

/**
 * Because the class is sealed, a when over these holders can cover all four cases without an else
 * branch. Each holder passes its binding's root as the item view.
 */
internal sealed class CompositionListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    class Item(val binding: BooklibraryuiCompositionListItemBinding): CompositionListViewHolder(binding.root)
    class InlineBook(val binding: BooklibraryuiBookListItemBinding): CompositionListViewHolder(binding.root)
	class Link(val binding: BooklibraryuiCategoryListItemBinding): CompositionListViewHolder(binding.root)
	class Header(val binding: BooklibraryuiFeaturedLogoHeaderBinding): CompositionListViewHolder(binding.root)
}
