package fi.selbenix.editions.internal.provider

import android.database.Cursor
import fi.selbenix.editions.Edition
import fi.selbenix.editions.Page
import fi.selbenix.editions.Paginator
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs [query] a page at a time, from [offset] on. Rows are read off the main thread under
 * [mutex]; the callback gets each page on the main thread. Once invalidated, as the catalog closes,
 * next() fails.
 */
internal class PaginatorImpl(
    private var offset: Int,
    private val query: String,
    private val database: SQLiteDatabase,
    private val mutex: Mutex,
    private val readEdition: (Cursor) -> Edition?,
    var pageSize: Int = DEFAULT_PAGE_SIZE,
) : Paginator {
    @Volatile
    private var invalidated = false

    fun invalidate() {
        invalidated = true
    }

    override fun next(callback: (Result<Page>) -> Unit) {
        MainScope().launch {
            val result = runCatching { withContext(Dispatchers.IO) { mutex.withLock { readPage() } } }
            callback(result)
        }
    }

    private fun readPage(): Page {
        check(!invalidated) { "Paginator is invalidated" }
        val editions = mutableListOf<Edition>()
        // One row more than a page tells whether another page follows.
        var rows = 0
        database.rawQuery("$query LIMIT ? OFFSET ?", arrayOf((pageSize + 1).toString(), offset.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                rows++
                if (rows > pageSize) break
                readEdition(cursor)?.let { editions.add(it) }
            }
        }
        val hasNext = rows > pageSize
        offset += minOf(rows, pageSize)
        return Page(hasNext, editions)
    }

    companion object {
        const val DEFAULT_PAGE_SIZE = 50
    }
}
