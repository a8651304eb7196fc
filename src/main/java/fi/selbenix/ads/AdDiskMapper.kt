/*
 * Keeps an in-memory index of ads grouped by their container folder and mirrors it to a JSON file
 * in a base directory. loadContainers must run first, because it sets the base directory and
 * replaces the index with what was stored. After that, each add or remove that changes the index
 * schedules a write of a snapshot on the given executor.
 */
package fi.selbenix.ads

import fi.selbenix.common.Helpers
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class AdDiskMapper(
    private val executor: Executor
) {
    private val json: Json = JsonSerialization.default

    /**
     * The key is containerDir.path, and each uuid and identifier pair appears at most once per
     * container.
     */
    private var containers: MutableMap<String, MutableSet<Ad>> = mutableMapOf()
    private lateinit var baseDirectory: File

    fun add(ad: Ad) {
        val key = ad.containerDir.path
        val ads = containers.getOrPut(key) {
            mutableSetOf()
        }
        // The duplicate check uses only uuid and identifier, so an ad with the same pair but a
        // different URL is ignored and nothing is written.
        val existing = ads.firstOrNull {
            it.uuid == ad.uuid && it.identifier == ad.identifier
        }

        if (existing == null) {
            ads.add(ad)
            containers[key] = ads
            saveAdDataAsync()
        }
    }

    fun remove(directory: File) {
        val key = directory.path
        // This drops the whole container and saves even when the key was absent, while the other
        // overloads save only when the container exists.
        containers.remove(key)
        saveAdDataAsync()
    }

    fun remove(identifier: String, directory: File) {
        val key = directory.path
        containers[key]?.let {
            it.removeAll { ad -> ad.identifier == identifier }
            saveAdDataAsync()
        }
    }

    fun remove(uuid: UUID, directory: File) {
        val key = directory.path
        containers[key]?.let {
            it.removeAll { ad -> ad.uuid == uuid }
            saveAdDataAsync()
        }
    }

    fun loadContainers(baseDirectory: File): Map<String, Set<Ad>> {
        this.baseDirectory = baseDirectory
        // If the file is missing or cannot be read, the current index is kept, and it starts
        // empty.
        loadAds(baseDirectory)?.let {
            containers = it
        }
        return containers
    }

    private fun saveAdDataAsync() {
        // This reads baseDirectory, so calling it before loadContainers throws
        // UninitializedPropertyAccessException.
        val base = baseDirectory
        // Copies each set so the executor serializes a fixed snapshot while later calls keep
        // changing the live map.
        val containersCopy = containers.mapValues {
            it.value.toSet()
        }

        executor.execute {
            val mapSerializer = MapSerializer(
                String.serializer(),
                SetSerializer(Ad.serializer())
            )
            json
                .encodeToJsonElement(mapSerializer, containersCopy)
                .toString()
                .also { jsonString ->
                    Helpers.saveStringToDisk(getAdStateFile(base), jsonString)
                }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadAds(baseDirectory: File): MutableMap<String, MutableSet<Ad>>? {
        val jsonString = Helpers.loadStringFromDisk(getAdStateFile(baseDirectory))

        if (jsonString == null) {
            Log.warn("Could not load ad state data.")
            return null
        }

        try {
            val mapSerializer = MapSerializer(
                String.serializer(),
                SetSerializer(Ad.serializer())
            )
            // The decoded map and sets are LinkedHashMap / LinkedHashSet instances
            return json.decodeFromString(mapSerializer, jsonString) as MutableMap<String, MutableSet<Ad>>
        } catch (throwable: Throwable) {
            Log.warn(throwable)
            return null
        }
    }

    private fun getAdStateFile(key: File): File = File(key, "adstates-v2.json")
}
