/*
 * Listens for close-book broadcasts aimed at one book and forwards them to a listener. The
 * constructor registers a local receiver, and onReceive filters each broadcast by action and by
 * guid. onDestroy clears the listener and unregisters the receiver.
 */
package fi.selbenix.booklibraryui.books

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.selbenix.common.Guid

public class BookEventReceiver(context: Context, private val guid: Guid) {

    public var listener: Listener? = null

    public interface Listener {
        public fun onCloseBook()
    }

    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) {
                return
            }
            if (intent.action == BookEventBroadcaster.ACTION_CLOSE_BOOK) {
                if (intent.hasExtra(BookEventBroadcaster.EXTRA_GUID)) {
                    // Only a broadcast carrying this receiver's guid triggers the listener;
                    // broadcasts tagged for other books are ignored.
                    val guid = Guid.newGuid(intent.getStringExtra(BookEventBroadcaster.EXTRA_GUID) ?: "")
                    if (guid == this@BookEventReceiver.guid) {
                        postOnCloseBook()
                    }
                } else {
                    // A broadcast without a guid extra applies to every receiver, whatever book it
                    // watches.
                    postOnCloseBook()
                }
            }
        }
    }

    init {
        localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter(BookEventBroadcaster.ACTION_CLOSE_BOOK))
    }

    private fun postOnCloseBook() {
        listener?.onCloseBook()
    }

    public fun onDestroy() {
        this.listener = null
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }
}
