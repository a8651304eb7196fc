/*
 * Refreshes a local organization catalog database from a server, by either an incremental diff or
 * a full SQLite download. update() reads the stored metadata: without it a full download runs, and
 * with it a diff is requested using the stored issues hash and generation. Responses are
 * dispatched by their Content-Type header. A diff that fails to apply falls back to a full
 * download, and a full response overwrites the database file. Requests run on the network context
 * and database writes on fsWriteContext.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.rx.UrlDownloadResponse
import fi.selbenix.common.utils.RichieErrorReporting
import kotlinx.coroutines.withContext
import java.io.File

internal class OrganizationDatabaseUpdater(
    val url: String,
    val requestFactory: UrlAsyncFactory,
    val organizationCatalogDatabase: OrganizationCatalogDatabase
) {
    enum class ResponseType {
        DIFF,
        SQLITE3,
        UNKNOWN,
    }

    private suspend fun processDatabaseResponse(memory: UrlDownloadResponse.Memory) {
        // Responses with any other Content-Type are dropped, leaving the database unchanged.
        when (responseType(memory)) {
            ResponseType.DIFF -> processDiffDatabaseResponse(memory.bytes)
            ResponseType.SQLITE3 -> processFullDatabaseResponse(memory.bytes)
            ResponseType.UNKNOWN -> Unit
        }
    }

    private suspend fun processDiffDatabaseResponse(bytes: ByteArray) {
        withContext(fsWriteContext) {
            val response = String(bytes, Charsets.UTF_8)
            // Fall back to downloading the whole catalog when the diff can't be applied
            if (!organizationCatalogDatabase.applyDiff(response)) {
                startFullCatalogUpdate()
            }
        }
    }

    private suspend fun processFullDatabaseResponse(bytes: ByteArray) {
        withContext(fsWriteContext) {
            val file = File(organizationCatalogDatabase.path)
            // Replaces the file at the database's path with the raw response bytes; a failed save
            // is only logged, so the old file state remains.
            val result = Helpers.saveBytesToDisk(file, bytes)
            if (!result) {
                Log.error("Error saving catalog DB")
            }
        }
    }

    private fun responseType(memory: UrlDownloadResponse.Memory): ResponseType {
        return when (memory.responseHeader("Content-Type")) {
            "application/x-richie-sqlite-diff" -> ResponseType.DIFF
            "application/vnd.sqlite3" -> ResponseType.SQLITE3
            else -> ResponseType.UNKNOWN
        }
    }

    private suspend fun startDiffCatalogUpdate(
        issuesHash: String, generation: String
    ) {
        withContext(CoroutineContexts.network) {
            // removeSuffix avoids a double slash, e.g. base "cat/" with hash "abc" and generation
            // "7" gives "cat/diff/abc?generation=7".
            val url = url.removeSuffix("/") + "/diff/$issuesHash?generation=$generation"
            RichieErrorReporting.addBreadcrumb("Diff URL: $url" , )
            try {
                val memory = requestFactory.makeMemory(url)
                processDatabaseResponse(memory = memory)
            } catch (e: Exception) {
                Log.warn("Error getting diff for organization catalog: ${organizationCatalogDatabase.organization} - ${e.localizedMessage}")
            }
        }
    }

    private suspend fun startFullCatalogUpdate() {
        withContext(CoroutineContexts.network) {
            RichieErrorReporting.addBreadcrumb("Full catalog URL: $url" , )
            try {
                val memory = requestFactory.makeMemory(url)
                processDatabaseResponse(memory)
            } catch (e: Exception) {
                Log.warn("Error updating organization catalog: ${organizationCatalogDatabase.organization} - ${e.localizedMessage}")
            }
        }
    }

    suspend fun update() {
        val metadata = organizationCatalogDatabase.metadata()
        // Without metadata there is nothing to diff against, so the whole catalog is fetched.
        if (metadata == null) {
            startFullCatalogUpdate()
        } else {
            startDiffCatalogUpdate(
                metadata.issuesHash,
                metadata.generation
            )
        }
    }
}
