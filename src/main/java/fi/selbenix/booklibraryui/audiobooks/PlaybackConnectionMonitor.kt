/*
 * Classifies playback failures and gives callers a Single that succeeds once an internet
 * connection is present, both based on the injected NetworkStateProvider. waitForConnection wraps
 * the retrying connectionWaitingSingle and caches it in waitingForConnection, so a caller that
 * asks while a wait is pending gets the same Single back. The cache clears when that Single
 * terminates or when stopWaitingForConnection runs. errorReason maps a throwable to an
 * ErrorReason, and the current offline state takes precedence.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import java.io.IOException
import java.io.Serializable
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

class PlaybackConnectionMonitor(
    private val networkStateProvider: NetworkStateProvider,
) {
    enum class ErrorReason : Serializable {
        NO_NETWORK,
        NETWORK_ERROR,
        ENTITLEMENTS,
        OTHER,
    }

    val connectionListener: Observable<Boolean> = networkStateProvider.connectionListener

    private val uiScheduler: Scheduler = UiScheduler.scheduler

    /**
     * If already online, this succeeds after a 1 s delay. Otherwise it waits up to 5 s for a true
     * connection event, and on timeout it calls itself again, which re-checks availability, so it
     * keeps retrying until a connection appears.
     */
    private fun connectionWaitingSingle(): Single<Unit> {
        return if (networkStateProvider.isInternetConnectionAvailable) {
            Log.debug { "Connection already available, delaying" }
            Single.just(Unit).delay(1, TimeUnit.SECONDS, uiScheduler)
        } else {
            Log.debug { "Connection not available, waiting for it" }

            networkStateProvider.connectionListener
                .filter { it }
                .map { Unit }
                .firstOrError()
                .timeout(
                    5, TimeUnit.SECONDS, uiScheduler,
                    Single
                        .fromCallable {
                            Log.debug { "Connection timeout, trying again" }
                        }
                        .flatMap {
                            connectionWaitingSingle()
                        },
                )
        }
    }

    /**
     * Non-null only from the moment waitForConnection builds a Single until that Single terminates
     * or is disposed.
     */
    private var waitingForConnection: Single<Unit>? = null

    fun onDestroy() {
        stopWaitingForConnection()
        networkStateProvider.setMonitoringEnabled(false)
    }

    fun stopWaitingForConnection() {
        waitingForConnection = null
    }

    fun waitForConnection(): Single<Unit> {
        Log.debug { "Waiting for connection" }

        // The cached Single has no share operator, so each subscriber to it runs its own wait, and
        // the first one to finish clears the cache.
        waitingForConnection?.let {
            Log.verbose { "Already waiting for connection" }
            return it
        }

        return connectionWaitingSingle()
            .doOnSuccess {
                Log.debug { "Connection available" }
            }
            .doFinally {
                waitingForConnection = null
            }
            .also {
                waitingForConnection = it
            }
    }

    fun errorReason(e: Throwable): ErrorReason {
        // Offline state wins over the error type, so even an HTTP 401 reports NO_NETWORK while
        // disconnected.
        if (!networkStateProvider.isInternetConnectionAvailable) {
            return ErrorReason.NO_NETWORK
        }

        return when (e) {
            is AudiobooksError.BadHttpStatus -> when {
                e.statusCode >= 500 -> ErrorReason.NETWORK_ERROR

                e.statusCode == 401 || e.statusCode == 403 -> ErrorReason.ENTITLEMENTS

                else -> ErrorReason.OTHER
            }

            is InvalidResponseCodeException -> {
                // InvalidResponseCodeException extends HttpDataSourceException, so this branch
                // must stay above that one to be reached.
                ErrorReason.ENTITLEMENTS
            }

            is HttpDataSourceException,
            is SocketTimeoutException,
            is DownloadError,
            is SSLException,
            -> ErrorReason.NETWORK_ERROR

            is IOException -> {
                // Only a plain IOException counts as a network error; its subclasses do not
                if (e::class.java.name == IOException::class.java.name) {
                    // The exceptions matched just above all extend IOException, which is why they
                    // come before this branch.
                    ErrorReason.NETWORK_ERROR
                } else {
                    ErrorReason.OTHER
                }
            }
            else -> ErrorReason.OTHER
        }
    }
}
