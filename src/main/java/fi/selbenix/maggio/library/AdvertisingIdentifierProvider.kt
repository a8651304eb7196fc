/*
 * Fetches the advertising ID and limit-tracking flag on the CPU executor and hands them back
 * through a promise, so callers never block on the client.
 */
package fi.selbenix.maggio.library

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import fi.selbenix.common.ExecutorPool
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

object AdvertisingIdentifierProvider {
    fun advertisingIdentifier(context: Context): Promise<AdvertisingInfo, Exception> {
        val deferred = deferred<AdvertisingInfo, Exception>()
        ExecutorPool.cpuExecutor.execute {
            try {
                // Uses ADS_API_TIMEOUT for the client; start() does the blocking work before info
                // is read.
                val advertisingIdClient = AdvertisingIdClient(context, ADS_API_TIMEOUT, false, false)
                advertisingIdClient.start()
                val advertisingId = advertisingIdClient.info.id
                val isLimitTrackingEnabled = advertisingIdClient.info.isLimitAdTrackingEnabled
                // Both values come from the same info read after start, so one result carries
                // both.
                deferred.resolve(AdvertisingInfo(advertisingId, isLimitTrackingEnabled))
            } catch (notAvailable: GooglePlayServicesNotAvailableException) {
                /*
                    If not available, just return null for the id.
                 */
                deferred.resolve(AdvertisingInfo(null, false))
            } catch (e: Exception) {
                // Any other failure, including a timeout or error from start, rejects the promise
                // with that exception.
                deferred.reject(e)
            }
        }

        return deferred.promise
    }

    private const val ADS_API_TIMEOUT = 30000L
}
