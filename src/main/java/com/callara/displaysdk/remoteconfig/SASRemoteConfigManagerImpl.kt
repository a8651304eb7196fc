/*
 * Turns the callback-based SCSRemoteConfigManager into a suspending call that returns one remote
 * config for a site. getRemoteConfig builds a new delegate through the factory with a listener,
 * starts the fetch, then waits on a channel that the listener feeds from a Default-dispatcher
 * coroutine. The wait is bounded; failure closes the channel and is rethrown as
 * SASRemoteConfigException.
 */
package com.callara.displaysdk.remoteconfig

import android.content.Context

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManager
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManagerCallback
import com.callara.displaysdk.exception.SASRemoteConfigException
import com.callara.displaysdk.util.SASConstants
import com.callara.displaysdk.util.SASLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel

internal class SASRemoteConfigManagerImpl(private val context: Context) {

    /**
     * The factory always hands SASConstants.RemoteConfig.DEFAULT_CONFIG to the delegate as its
     * fallback config.
     */
    private val delegateRemoteConfigManagerFactory: (
        context: Context,
        remoteConfigManagerCallback: SCSRemoteConfigManagerCallback
    ) -> SCSRemoteConfigManager =
        { context, remoteConfigManagerCallback ->
            SCSRemoteConfigManager(
                context,
                remoteConfigManagerCallback,
                SASConstants.RemoteConfig.DEFAULT_CONFIG
            )
        }

    @Throws(SASRemoteConfigException::class)
    suspend fun getRemoteConfig(siteId: Long): SCSRemoteConfig {
        // Unbuffered, so a send suspends until receive takes it; after cancel, later sends throw
        // and are swallowed below.
        val rendezVousChannel = Channel<SCSRemoteConfig>()

        val remoteConfigManagerListener = object : SCSRemoteConfigManagerCallback {
            override fun onConfigurationFetched(remoteConfiguration: SCSRemoteConfig) {
                // The callback is not suspending, so the suspending send needs its own coroutine.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        rendezVousChannel.send(remoteConfiguration)
                    } catch (e: Exception) {
                        // the channel may already be closed, nobody waits for this config anymore
                    }
                }
            }
        }
        val remoteConfigManager = delegateRemoteConfigManagerFactory(context, remoteConfigManagerListener)

        // uses the cached or default config if available, then fetches the remote one when expired
        remoteConfigManager.fetchRemoteConfiguration(siteId.toInt())

        val config = try {
            // Any exception while waiting, including the 5000 ms timeout, goes to the catch.
            withTimeout(5000L) {
                rendezVousChannel.receive()
            }
        } catch (e: Exception) {
            // time out, stop fetching
            rendezVousChannel.close()
            // Falls back to "Cause : " plus the exception's string when it has no localized
            // message.
            throw SASRemoteConfigException(if (e.localizedMessage != null) e.localizedMessage!! else "Cause : $e")
        }
        // a config has been received, release any later send still waiting on the channel
        rendezVousChannel.cancel()

        // Only logs a warning above the fixed 3131 threshold; the config is returned either way.
        if (config.smartConfig.latestSdkVersionId > 3131) {
            SASLog.INSTANCE.log(3, "[CALLARA] Warning: a newer version of the SDK exists!")
            SASLog.INSTANCE.log(3, "[CALLARA] Warning: ${config.smartConfig.latestSdkMessage}")
        }

        return config
    }
}
