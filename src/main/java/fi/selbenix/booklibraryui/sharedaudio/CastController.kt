/*
 * Lets several audio player instances share one Cast session by tracking a single owning
 * controller in a static field in the companion. Session events from each RemoteCastPlayer
 * re-attach a RemoteMediaClient status callback for that controller, but availability changes
 * reach the listener only while that controller is the owner. claimCastSession moves ownership and
 * tells the previous owner's listener that it was taken over. Instances come only from
 * createIfAvailable, and release gives up ownership before freeing the player.
 */
package fi.selbenix.booklibraryui.sharedaudio

import android.content.Context
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.media3.cast.DefaultMediaItemConverter
import androidx.media3.cast.RemoteCastPlayer
import androidx.media3.cast.SessionAvailabilityListener
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.ConfigStore

/** Makes multiple audio cast players basically compatible with single cast session. */
@OptIn(UnstableApi::class)
class CastController
private constructor(
    private val remoteCastPlayer: RemoteCastPlayer,
) {
    // onCastSessionTakenOver defaults to handling takeover as loss of the session, and
    // onReceiverStatusUpdated defaults to doing nothing.
    interface Listener {
        fun onCastSessionAvailable()

        fun onCastSessionTakenOver(): Unit = onCastSessionUnavailable()

        fun onCastSessionUnavailable()

        fun onReceiverStatusUpdated() {
        }
    }

    // Receiver status updates reach this listener whether or not this controller owns the session;
    // availability changes do not.
    var listener: Listener? = null

    // The client the status callback is registered on, or null when detached or when there is no
    // session.
    private var remoteMediaClient: RemoteMediaClient? = null
    private val remoteMediaClientCallback =
        object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                listener?.onReceiverStatusUpdated()
            }
        }

    init {
        remoteCastPlayer.setSessionAvailabilityListener(
            object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    Log.debug { "Cast session available" }
                    attachRemoteMediaClient()
                    // Every controller attaches its status callback, but only the owner is told
                    // the session became available.
                    if (owner == this@CastController) {
                        listener?.onCastSessionAvailable()
                    }
                }

                override fun onCastSessionUnavailable() {
                    Log.debug { "Cast session unavailable" }
                    detachRemoteMediaClient()
                    if (owner == this@CastController) {
                        listener?.onCastSessionUnavailable()
                    }
                }
            },
        )
        // Covers a session that already exists when the controller is built; a repeat attach is
        // harmless because attach detaches first.
        if (remoteCastPlayer.isCastSessionAvailable) {
            attachRemoteMediaClient()
        }
    }

    internal fun attachRemoteMediaClient() {
        // Detaching first keeps the callback registered on at most one client at a time.
        detachRemoteMediaClient()
        val remoteMediaClient = currentRemoteMediaClient()
        remoteMediaClient?.registerCallback(remoteMediaClientCallback)
        this.remoteMediaClient = remoteMediaClient
    }

    // Follows the shared CastContext to the current session's client, giving null if any step is
    // missing.
    private fun currentRemoteMediaClient(): RemoteMediaClient? =
        CastContext.getSharedInstance()?.let { castContext ->
            castContext.sessionManager?.currentCastSession?.let { castSession ->
                castSession.remoteMediaClient
            }
        }

    internal fun detachRemoteMediaClient() {
        remoteMediaClient?.unregisterCallback(remoteMediaClientCallback)
        remoteMediaClient = null
    }

    /**
     * Claims the Cast session, stopping content on whoever was using it.
     *
     * @return true if this player took over the session; otherwise false
     */
    fun claimCastSession(): Boolean {
        // Example: A owns the session and B claims it. Owner becomes B; if a session is live, A's
        // listener gets onCastSessionTakenOver and B gets true. With no session, B still becomes
        // owner, but returns false and A is not told.
        val previousOwner = owner
        if (previousOwner == this) {
            return false // no-op; we are the owner
        }
        owner = this
        return if (remoteCastPlayer.isCastSessionAvailable) {
            Log.debug { "Taking over the Cast session" }
            previousOwner?.listener?.onCastSessionTakenOver()
            true
        } else {
            false
        }
    }

    val ownsCastSession: Boolean
        get() {
            return owner == this && remoteCastPlayer.isCastSessionAvailable
        }

    val player: Player
        get() = remoteCastPlayer

    // Reads the live client rather than the attached one, so it reflects the current session; null
    // without a session or media status.
    val receiverIdleReason: Int?
        get() = currentRemoteMediaClient()?.mediaStatus?.idleReason

    @VisibleForTesting
    fun release() {
        // Only the owner clears ownership, so releasing another controller leaves the current
        // owner in place.
        if (owner == this) {
            owner = null
        }
        detachRemoteMediaClient()
        // Removes the listener before release so that no further session events reach this
        // controller.
        remoteCastPlayer.setSessionAvailabilityListener(null)
        remoteCastPlayer.release()
    }

    companion object {
        /** The controller owning the Cast session. */
        private var owner: CastController? = null

        /** Casting requires the presence of Google Play Services. */
        fun isAvailable(context: Context): Boolean =
            enableAudioCasting &&
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context.applicationContext) ==
                ConnectionResult.SUCCESS

        /**
         * A missing config store or config counts as casting disabled.
         */
        private val enableAudioCasting: Boolean
            get() {
                val config = Provider.configStore.get()?.config
                return config?.enableAudioCasting ?: false
            }

        /**
         * Returns null when casting is disabled, when Play Services is unavailable, or when
         * building the player throws any Throwable, which is logged.
         */
        fun createIfAvailable(context: Context): CastController? {
            val applicationContext = context.applicationContext
            if (!isAvailable(applicationContext)) {
                Log.debug { "Casting disabled or Google Play Services unavailable" }
                return null
            }
            return try {
                val remoteCastPlayer = RemoteCastPlayer.Builder(applicationContext)
                    .setMediaItemConverter(DefaultMediaItemConverter())
                    .build()
                CastController(remoteCastPlayer)
            } catch (t: Throwable) {
                Log.warn(t)
                null
            }
        }
    }
}
