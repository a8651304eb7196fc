@file:JvmName("EditionProviderKt")

package fi.selbenix.editions

import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the callback fires, which must happen exactly once, or the caller is cancelled
 * (as a view's scope is when the view goes); a late callback is then dropped.
 */
suspend fun EditionProvider.editionAsync(uuid: UUID): Edition? =
    suspendCancellableCoroutine { continuation ->
        edition(uuid) { continuation.resume(it) }
    }

suspend fun EditionProvider.editionCountsAsync(editionTitles: List<String>? = null): Map<String, Map<String, Int>> =
    suspendCoroutine { continuation ->
        editionCounts(editionTitles) { continuation.resume(it) }
    }

/**
 * Resumes with next's Result, so a failure is thrown from this call.
 */
suspend fun Paginator.nextAsync(): Page =
    suspendCoroutine { continuation ->
        next { continuation.resumeWith(it) }
    }
