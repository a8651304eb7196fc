/*
 * Implements both Log.LogMessage and Sentry's ScopeCallback over one captured object. The message
 * method treats that object as a TocEntry, while run treats it as a SentryGestureListener, so only
 * the method matching its type can succeed.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Log
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.core.internal.gestures.`SentryGestureListener$$ExternalSyntheticLambda3`

class `AudiobookAudioPlayer$$ExternalSyntheticLambda59`(o: Any) : Log.LogMessage, ScopeCallback {
    @JvmField val `f$0`: Any = o

    // fi.selbenix.common.Log.LogMessage
    override fun message(): String {
        return AudiobookAudioPlayer.`$r8$lambda$GMPxS4zs5iwnCo1UclPuAfKrsPY`(`f$0` as TocEntry)
    }

    // io.sentry.ScopeCallback
    override fun run(scope: IScope) {
        val listener = `f$0` as SentryGestureListener
        // Wraps the listener and the scope in a new callback and hands it to the scope's
        // withTransaction.
        scope.withTransaction(`SentryGestureListener$$ExternalSyntheticLambda3`(listener, scope))
    }
}
