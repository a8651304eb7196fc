package fi.selbenix.maggio.library.books

import android.content.Context
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.maggio.library.io.model.AppConfig

// The Kotlin forms in which the app shell calls BooksUtilsKt.

fun AppConfig.getBooksUiConfiguration(): BookLibraryUiConfiguration = BooksUtilsKt.getBooksUiConfiguration(this)

fun booksLibraryFilters(context: Context): List<Filter>? = BooksUtilsKt.booksLibraryFilters(context)
