/*
 * Persists a single PlayerState as JSON in stateFile. load suspends while reading on
 * backgroundContext and yields null for a missing, blank or undecodable file. save and clear
 * launch jobs in scope that write or delete the file on backgroundContext. They return the Job
 * without blocking the caller.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json

public class PlayerStateStore(
    private val scope: CoroutineScope,
    private val backgroundContext: CoroutineDispatcher,
    internal val stateFile: File,
    internal val jsonSerialization: Json
) {

    @Suppress("TooGenericExceptionCaught")
    public suspend fun load(): PlayerState? = withOuterScopeContext(backgroundContext) {
        if (!stateFile.exists()) {
            return@withOuterScopeContext null
        }
        val json = Helpers.loadStringFromDisk(stateFile)
        if (json.isNullOrBlank()) {
            return@withOuterScopeContext null
        }
        // Decode errors are logged and treated as having no saved state, which is why the broad
        // catch is suppressed above.
        try {
            jsonSerialization.decodeFromString<PlayerState>(json)
        } catch (error: Throwable) {
            Log.warn(error)
            null
        }
    }

    /**
     * The returned Job lets a caller wait for the write to finish.
     */
    public fun save(playerState: PlayerState): Job = launchWithOuterScope(scope) {
        withOuterScopeContext(backgroundContext) {
            val json = jsonSerialization.encodeToString(playerState)
            Helpers.saveStringToDisk(stateFile, json)
        }
    }

    public fun clear(): Job = launchWithOuterScope(scope) {
        withOuterScopeContext(backgroundContext) {
            // The boolean result of delete is discarded, so clearing an absent file is silent.
            stateFile.delete()
        }
    }
}
