/*
 * Persists a playback position for each guid in one JSON object that is kept in memory and
 * mirrored to a file. loadPositions must run off the main thread before any other call, because
 * positions is lateinit. Reads and writes run on fileSystemExecutor, and read results are handed
 * back through mainThreadExecutor. Each store or remove rewrites the whole file from the in-memory
 * object.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.Executor
import org.json.JSONException
import org.json.JSONObject

internal class PlayingPositionPersister(
    private val file: File,
    private val mainThreadExecutor: Executor,
    private val fileSystemExecutor: Executor,
) {

    /**
     * Keyed by guid string; loadPositions assigns it off the main thread, and the
     * fileSystemExecutor tasks read and change it.
     */
    private lateinit var positions: JSONObject

    /**
     * Returns null when the guid has no entry (optJSONObject yields null) or the entry cannot be
     * parsed; exceptions are logged, not thrown.
     */
    private fun position(guid: String): Position? {
        Assertions.assertNotMainThread()
        return try {
            val positionJson = positions.optJSONObject(guid)
            positionFromJson(positionJson)
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }

    fun loadPositions() {
        Assertions.assertNotMainThread()
        // If the file cannot be loaded as a JSON object, starts empty and writes that empty
        // object, so the next load finds a readable file.
        positions = Helpers.loadJsonObject(file) ?:
            JSONObject().also { Helpers.saveStringToDisk(file, it.toString()) }
    }

    fun readStoredPosition(guid: String, callback: (Position?) -> Unit) {
        Log.verbose { "Reading position for guid: $guid" }
        fileSystemExecutor.execute {
            val position = position(guid)
            mainThreadExecutor.execute { callback(position) }
        }
    }

    fun readStoredPositions(guids: List<Guid>, callback: (Map<Guid, Position?>) -> Unit) {
        Log.verbose { "Reading positions for multiple guids, count: ${guids.size}" }
        fileSystemExecutor.execute {
            // Guids without a readable stored position are left out rather than mapped to null;
            // for example, three guids with one stored position give a map of size one.
            var positions = mutableMapOf<Guid, Position?>()
            guids.forEach {
                val position = position(it.toString())
                if (position != null) {
                    positions[it] = position
                }
            }
            mainThreadExecutor.execute { callback(positions) }
        }
    }

    fun removePosition(guid: Guid) {
        Log.verbose { "Removing position for guid: $guid" }
        fileSystemExecutor.execute {
            try {
                positions.remove(guid.toString())
                Helpers.saveStringToDisk(file, positions.toString())
            } catch (e: Exception) {
                Log.warn(e)
            }
        }
    }

    fun storePosition(guid: Guid, position: Position) {
        Log.verbose {
            // Locale.ROOT keeps a dot as the decimal separator, so a progress of 0.456 is logged
            // as "0.46".
            val progressText = String.format(Locale.ROOT, "%.2f", position.progress)
            "Saving file index ${position.fileIndex} position in file ${position.positionInFile} (progress: $progressText) guid: $guid"
        }
        fileSystemExecutor.execute {
            try {
                // If serialisation fails, nothing is written and any earlier entry for this guid
                // stays stored.
                val positionJson = jsonFromPosition(position) ?: return@execute
                positions.put(guid.toString(), positionJson)
                Helpers.saveStringToDisk(file, positions.toString())
            } catch (e: Exception) {
                Log.error(e)
            }
        }
    }

    companion object {

        private fun jsonFromPosition(position: Position): JSONObject? = try {
            JSONObject().apply {
                put("fileIndex", position.fileIndex)
                put("positionInFile", position.positionInFile)
                put("progress", position.progress)
            }
        } catch (e: JSONException) {
            Log.error(e)
            null
        }

        private fun positionFromJson(json: JSONObject?): Position? {
            if (json == null) {
                return null
            }
            return try {
                val fileIndex = json.getInt("fileIndex")
                val positionInFile = json.getLong("positionInFile")
                // Progress is optional and defaults to 0.0, but a missing fileIndex or
                // positionInFile throws and makes the whole entry read as null.
                val progress = json.optDouble("progress", 0.0)
                Position(fileIndex, positionInFile, progress)
            } catch (e: JSONException) {
                Log.error(e)
                null
            }
        }
    }
}
