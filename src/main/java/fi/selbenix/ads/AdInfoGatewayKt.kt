/*
 * Callback form of the suspend adInfo: it is launched with Scopes.main, reports its outcome as
 * ResultCompat and returns the Job so the caller can cancel it.
 */
package fi.selbenix.ads

import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import kotlinx.coroutines.Job

fun AdInfoGateway.adInfo(adIdentifier: String, callback: (ResultCompat<AdInfo>) -> Unit): Job =
    launchWithOuterScope(Scopes.main) {
        val result = adInfo(adIdentifier)
        // getOrThrow is reached only when there is no exception, so it does not throw here.
        callback(result.exceptionOrNull()?.let { ResultCompat.Failure(it) } ?: ResultCompat.Success(result.getOrThrow()))
    }
