package fi.selbenix.editions.internal.util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.editions.reader.ExternalEventReceiver
import java.util.UUID

/** Sends events to the open readers, which their ExternalEventReceiver hands on. */
internal class EditionExternalEventBroadcaster(context: Context) {
    private val broadcastManager = LocalBroadcastManager.getInstance(context)

    /** Closes the readers that show one of [uuids]; an empty set closes every reader. */
    fun sendCloseEdition(uuids: Set<UUID>) {
        val intent = Intent(ExternalEventReceiver.ACTION_CLOSE_EDITION)
            .putExtra(ExternalEventReceiver.EXTRA_UUIDS, uuids.map(UUID::toString).toTypedArray())
        broadcastManager.sendBroadcast(intent)
    }
}
