/*
 * Loads the locally stored issues catalog JSON on a background thread and merges each parsed issue
 * with the state of the issue cache directory on disk. loadIssues first rolls back any backup of
 * the JSON file, then parses it into RemoteIssue objects. It marks each issue as downloaded when a
 * cache subdirectory is named after its guid, and as ready when that subdirectory holds a
 * readyToBePreparedForPresentation entry. The issues and any error are always handed to the
 * callback through the main executor. The JSON file location is fixed at construction, while the
 * cache directory is resolved again on every load.
 */
package fi.selbenix.editions.internal.io

import android.content.Context
import android.util.Log

import androidx.core.util.AtomicFile

import fi.selbenix.common.StorageOption
import fi.selbenix.editions.internal.catalog.MaggioIssue
import fi.selbenix.editions.internal.model.RemoteIssue
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.editions.internal.util.IssueResourceSelector

import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.concurrent.Executor

/**
 * issuesParsingErrorHandler runs on the background executor's thread, before the result callback
 * is posted to the main executor.
 */
class AllIssuesLoader(
    private val context: Context,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
    private val storageLocationProvider: () -> StorageOption,
    private val issuesParsingErrorHandler: () -> Unit
) {

    /**
     * Null when DataStorage gives no file for the storage option; loadIssues then skips parsing
     * entirely.
     */
    private val issuesJsonFile: File?
    init {
        val storageOption = storageLocationProvider()
        issuesJsonFile = DataStorage.issuesJsonFile(context, storageOption)
    }

    /**
     * Returns the names of the subdirectories. The list is empty when dir is null or missing, or
     * when listFiles returns null because dir is not a directory or cannot be read.
     */
    private fun onDiskIssueGuids(dir: File?): List<String> {
        return dir?.takeIf { it.exists() }
            ?.listFiles()
            ?.filter { it.isDirectory }
            ?.map { it.name }
            ?: emptyList()
    }

    /**
     * Returns a subset of onDiskIssueGuids: only subdirectories that contain an entry with the
     * marker name, which can be a file or a directory.
     */
    private fun readyToBePreparedForPresentationGuids(dir: File?): List<String> {
        return dir?.takeIf { it.exists() }
            ?.listFiles()
            ?.filter { it.isDirectory }
            ?.filter { File(it, "readyToBePreparedForPresentation").exists() }
            ?.map { it.name }
            ?: emptyList()
    }


    fun loadIssues(result: (issues: List<MaggioIssue>, e: Exception?) -> Unit) {
        // The issues come from this list after handler.parse, so parsing leaves its results here
        // rather than returning them.
        val remoteIssues = mutableListOf<RemoteIssue>()
        val selector = IssueResourceSelector.from(context)
        val handler = IssuesParser(remoteIssues, selector)

        backgroundExecutor.execute {
            val cacheDir = DataStorage.issuesCacheDir(context, storageLocationProvider())
            var finalIssues: List<MaggioIssue> = emptyList()
            var finalError: Exception? = null

            // With no JSON file and no backup, nothing is parsed and the result is an empty list
            // with a null error.
            issuesJsonFile?.takeIf { it.exists() || File("${it.path}.bak").exists() }?.let { notNullJsonFile ->
                val newFile = File("${notNullJsonFile.path}.new")
                val backupFile = File("${notNullJsonFile.path}.bak")

                val startTime = System.currentTimeMillis()
                try {
                    // Recover like AtomicFile: restore the backup and drop an unfinished new file
                    if (backupFile.exists()) {
                        // A leftover backup is treated as the valid copy and replaces the main
                        // file, so an interrupted write is rolled back before reading.
                        AtomicFile.rename(backupFile, notNullJsonFile)
                    }

                    // The new file is removed only when a main file is present. A failed delete is
                    // only logged and parsing continues.
                    if (newFile.exists() && notNullJsonFile.exists()) {
                        if (!newFile.delete()) {
                            Log.e("AtomicFile", "Failed to delete outdated new file $newFile")
                        }
                    }

                    val inputStream = FileInputStream(notNullJsonFile)
                    handler.parse(inputStream)

                    val onDiskGuids = onDiskIssueGuids(cacheDir)
                    val conversionReady = readyToBePreparedForPresentationGuids(cacheDir)
                    // For example, a guid "a" whose cacheDir/a holds the marker gives downloaded
                    // true, ready true and downloadedAt set to that directory's modification time.
                    // A guid with no directory gives false, false and null.
                    finalIssues = remoteIssues.map { issue ->
                        val downloaded = onDiskGuids.contains(issue.guid)
                        val conversionReadiness = conversionReady.contains(issue.guid)
                        val downloadedAt = if (downloaded) {
                            val issueDir = File(cacheDir, issue.guid)
                            // This is the directory's own modification time, which changes when
                            // entries are added or removed, not when a file inside it is
                            // rewritten.
                            Date(issueDir.lastModified())
                        } else null

                        MaggioIssue(
                            remoteIssue = issue,
                            issueDownloaded = downloaded,
                            readyToBePreparedForPresentation = conversionReadiness,
                            downloadedAt = downloadedAt
                        )
                    }
                } catch (e: Exception) {
                    // Any exception from recovery, opening, parsing or mapping discards the
                    // partial results. The caller then gets an empty list together with the
                    // exception.
                    fi.selbenix.common.Log.debug("Error parsing issues: $e")
                    issuesParsingErrorHandler()
                    finalIssues = emptyList()
                    finalError = e
                }
                val endTime = System.currentTimeMillis()
                // The duration is logged in seconds, e.g. 1500 ms is logged as 1.5.
                fi.selbenix.common.Log.debug { "Parsing duration: ${(endTime - startTime) / 1000.0} seconds" }
            }

            // The result is posted even when no file existed or parsing failed, so the callback
            // always fires exactly once per call.
            mainExecutor.execute { result(finalIssues, finalError) }
        }
    }

}
