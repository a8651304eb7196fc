package fi.selbenix.booklibraryui

import android.view.LayoutInflater
import android.view.ViewGroup
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter

/** Lets the host give its own views for the book list items; null keeps the library's. */
interface BindingOverrideAdapterFactory {
    fun bookListItemBinding(layoutInflater: LayoutInflater, parent: ViewGroup): BookListItemBindingOverrideAdapter?
}
