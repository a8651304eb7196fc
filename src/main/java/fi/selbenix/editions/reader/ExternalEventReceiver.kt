/*
 * Turns local close-edition broadcasts into CloseEdition events. The receiver is registered at
 * construction, reads the optional UUID array from each broadcast and pushes it into the subject
 * behind events. onDestroy unregisters before completing, so no broadcast reaches a finished
 * subject.
 */
package fi.selbenix.editions.reader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.UUID

/**
 * Hands an open reader the events that the host sends it through the local broadcasts (see
 * EditionExternalEventBroadcaster), until onDestroy.
 */
internal class ExternalEventReceiver(context: Context) {
    private val broadcastManager = LocalBroadcastManager.getInstance(context)
    private val subject = PublishSubject.create<ExternalEvent>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives null rather than an empty set, and a string that is not a UUID
            // makes UUID.fromString throw here.
            val uuids = intent.getStringArrayExtra(EXTRA_UUIDS)?.map(UUID::fromString)?.toSet()
            subject.onNext(ExternalEvent.CloseEdition(uuids))
        }
    }

    /** Null once destroyed. */
    var events: Observable<ExternalEvent>? = subject
        private set

    init {
        broadcastManager.registerReceiver(receiver, IntentFilter(ACTION_CLOSE_EDITION))
    }

    fun onDestroy() {
        broadcastManager.unregisterReceiver(receiver)
        // Subscribers get completion before the reference to the stream is dropped.
        subject.onComplete()
        events = null
    }

    companion object {
        const val ACTION_CLOSE_EDITION = "EditionsReader-Action-CLOSE_EDITION"
        const val EXTRA_UUIDS = "EditionsReader-Extra-UUIDS"
    }
}
