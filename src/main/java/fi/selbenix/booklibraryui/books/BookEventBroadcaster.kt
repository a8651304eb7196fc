/*
 * Sends a close-book broadcast within the app's process through LocalBroadcastManager, optionally
 * tagged with a book guid.
 */
package fi.selbenix.booklibraryui.books

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.selbenix.common.Guid

public class BookEventBroadcaster(context: Context) {

    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    @JvmOverloads
    public fun sendCloseBook(guid: Guid? = null) {
        val intent = Intent(ACTION_CLOSE_BOOK)
        // With no guid the extra is left out, and BookEventReceiver then treats the broadcast as
        // closing any open book.
        guid?.let { intent.putExtra(EXTRA_GUID, guid.toString()) }
        localBroadcastManager.sendBroadcast(intent)
    }

    public companion object {
        public const val ACTION_CLOSE_BOOK: String = "fi.selbenix.books.close_book"
        public const val EXTRA_GUID: String = "fi.selbenix.books.guid"
    }
}
