package fi.selbenix.booklibraryui.epub3

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.extensions.prefix
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import org.readium.r2.shared.publication.Locator

/**
 * A class for saving and loading Readium 2 locators.
 *
 * Locators are used for preserving the reading position in the publication. They are saved to disk
 * as JSON.
 */
class Epub3LocatorStore(
    private val contentDirectory: File
) {

    /**
     * All disk reads and writes below run on this dispatcher, off the caller's context.
     */
    private val backgroundContext: CoroutineDispatcher = CoroutineContexts.fs

    init {
        contentDirectory.mkdirs()
    }

    /**
     * A missing file returns null silently; an unreadable file also logs a warning.
     */
    private fun locator(guid: Guid): Epub3Locator? {
        val file = positionFile(guid)

        if (!file.exists()) {
            return null
        }

        val json = Helpers.loadStringFromDisk(file)
        if (json == null) {
            Log.warn { "JSON could not be loaded from disk for $guid" }
            return null
        }
        return Epub3Locator.from(json)
    }

    /**
     * Files are grouped in subdirectories named by the guid string's first character. For example,
     * guid "ab12" maps to contentDirectory/a/ab12. The directory is created even on lookups.
     */
    private fun positionFile(guid: Guid): File {
        val directory = File(contentDirectory, guid.toString().prefix(1))
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return File(directory, guid.toString())
    }

    /**
     * Returns the reading locator associated to the [guid].
     *
     * If no locator is associated to the [guid], null will be returned.
     *
     * @param guid The guid identifying the content.
     */
    suspend fun position(guid: Guid): Epub3Locator? = withOuterScopeContext(backgroundContext) {
        Log.debug { "Loading position for $guid" }
        locator(guid)
    }

    /**
     * Returns multiple locators associated with [guids].
     *
     * @param guids The guids for which to fetch the positions.
     * @return A map with locators associated to the guids.
     */
    suspend fun positions(guids: Collection<Guid>): Map<Guid, Epub3Locator?> = withOuterScopeContext(backgroundContext) {
        // Guids with no stored locator are left out of the map rather than mapped to null.
        Log.debug { "Loading positions for multiple guids, count: ${guids.size}" }

        val positions = mutableMapOf<Guid, Epub3Locator>()
        guids.forEach {
            val locator = locator(it)
            if (locator != null) {
                positions[it] = locator
            }
        }
        positions
    }

    /**
     * Saves a locator associated to a guid.
     *
     * @param guid The guid of the related publication.
     * @param locator The locator to save.
     */
    suspend fun savePosition(guid: Guid, locator: Locator) = withOuterScopeContext(backgroundContext) {
        Log.debug { "Saving position for $guid" }

        val file = positionFile(guid)
        val json = locator.toJSON().toString()

        Helpers.saveStringToDisk(file, json)
    }
}
