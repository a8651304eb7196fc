/*
 * Runs one ad call: a builder turns the request info, context and remote config into a URL and
 * POST parameters, the executor sends them, and the response body comes back as a string. The
 * remote logger is told when the call starts, when it finishes (with the body and whether it is
 * empty) and about any error. Failures become SDK exceptions: a coroutine timeout becomes a
 * timeout exception, an empty body a no-ad exception, and any other exception a generic failure.
 */
package com.callara.displaysdk.network

import androidx.annotation.RestrictTo
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.components.remotelogger.SCSRemoteLog
import com.callara.displaysdk.exception.SASAdCallFailureException
import com.callara.displaysdk.exception.SASAdCallTimeoutException
import com.callara.displaysdk.exception.SASNoAdException
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SASAdCallManagerImpl(
    contextInfo: SASContextInfo
) {

    private val adRequestExecutor: SASAdRequestExecutorImpl = SASAdRequestExecutorImpl(contextInfo.identity)
    /**
     * A fresh builder is made per call so that each call uses that call's request info and remote
     * config together with the shared context.
     */
    private val adRequestBuilderFactory: (adRequestInfo: SASAdRequestInfo, remoteConfig: SCSRemoteConfig) -> SASAdRequestBuilderImpl =
        { adRequestInfo, remoteConfig ->
            SASAdRequestBuilderImpl(adRequestInfo, contextInfo, remoteConfig)
        }


    suspend fun performAdCall(
        adRequestInfo: SASAdRequestInfo,
        remoteConfig: SCSRemoteConfig,
        remoteLoggerManager: SASRemoteLoggerManager
    ): String {
        val adRequestBuilder = adRequestBuilderFactory(adRequestInfo, remoteConfig)
        val adCallUrl = adRequestBuilder.urlString
        val adCallPostParameters = adRequestBuilder.postParameters

        try {
            remoteLoggerManager.adCallDidStart(
                adRequestInfo.adPlacement,
                adCallUrl,
                adCallPostParameters
            )

            // use closes the response once the body is read; a missing body becomes an empty
            // string, which is then treated as no ad.
            val response = adRequestExecutor.executeAdCall(adCallUrl, adCallPostParameters).use { it.body?.string().orEmpty() }

            remoteLoggerManager.logAdCallDidFinish(response, response.isEmpty())

            // An empty response means no ad was returned
            if (response.isEmpty()) {
                throw SASNoAdException("The server did not return any ad.")
            }

            return response
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            remoteLoggerManager.logError(
                AdCallManagerErrorType.AD_CALL_TIMEOUT_ERROR_KEY,
                "Ad call timeout",
                SCSRemoteLog.LogLevel.WARNING,
                e
            )
            throw SASAdCallTimeoutException("Timeout hit during ad call.")
        } catch (e: SASNoAdException) {
            // Rethrown unchanged so that the generic Exception clause below does not log it as an
            // error or wrap it in a failure exception.
            throw e
        } catch (e: Exception) {
            remoteLoggerManager.logError(
                AdCallManagerErrorType.AD_CALL_ERROR_KEY,
                "Ad call error",
                SCSRemoteLog.LogLevel.ERROR,
                e
            )
            // A null message becomes an empty one.
            throw SASAdCallFailureException(e.message ?: "")
        }
    }
}
