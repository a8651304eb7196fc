/*
 * Keeps an in-memory index of ads, grouped by container directory path, plus a state map keyed by
 * UUID, and mirrors adds and removals to AdDiskMapper. startManager must run first, because its
 * loader callback replaces both maps before it signals the handler. The same UUID can appear in
 * several containers, so the removal methods mark a UUID DELETED only when getExistingAd finds no
 * other copy that is or will be on disk. verifyAllAds checks the index against the filesystem and
 * sends missing entries through the removal methods.
 */
package fi.selbenix.ads

import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

internal class AdStates(executor: Executor) {

    interface StartCompletionHandler {

        /**
         * Called when the ad states has been initialised.
         */
        fun loadingCompleted()
    }

    private val adDiskMapper: AdDiskMapper = AdDiskMapper(executor)
    /**
     * Keyed by File.path, so File objects that name one directory with different path strings land
     * in separate entries.
     */
    private var containers: MutableMap<String, MutableSet<Ad>> = mutableMapOf()
    /**
     * Holds one state per UUID, shared by every container that holds a copy of that ad.
     */
    private var states: MutableMap<UUID, AdState> = mutableMapOf()

    /**
     * Tries to find an existing ad. Searches all directories except [container].
     */
    @JvmOverloads
    fun getExistingAd(uuid: UUID, container: File? = null): Ad? {
        Assertions.assertMainThread()
        for (ads in containers.values) {
            for (ad in ads) {
                // With a null container, the inequality always holds, so every container is
                // searched. An ad counts only if its state is or will be on disk, and the first
                // match is returned.
                if (ad.uuid == uuid && container != ad.containerDir && AdState.isOrWillBeAvailableOnDisk(states[uuid])) {
                    return ad
                }
            }
        }
        return null
    }

    fun getAd(identifier: String, container: File): Ad? {
        Assertions.assertMainThread()
        containers[container.path]?.let { ads ->
            ads.firstOrNull { it.identifier == identifier }?.let {
                return it
            }
        }
        Log.debug { "Ad not found with id '$identifier' in container: ${container.path}" }
        return null
    }

    fun getAdIdentifiers(container: File): List<String> {
        Assertions.assertMainThread()
        val ads = containers[container.path] ?: return emptyList()
        return ads.map { it.identifier }
    }

    fun getState(identifier: String, container: File): AdState? {
        Assertions.assertMainThread()
        containers[container.path]?.let { ads ->
            ads.firstOrNull { it.identifier == identifier }?.let { ad ->
                states[ad.uuid]?.let {
                    return it
                }
            }
        }
        Log.debug { "Ad not found with id '$identifier' in container: ${container.path}" }
        return null
    }

    /**
     * Returns a file location where the ad that no-longer exists can be physically
     * deleted from. If there are other ads and/or containers still needing this ad,
     * `null` will be returned.
     */
    fun removeAd(identifier: String, container: File): File? {
        Assertions.assertMainThread()
        // The ad is looked up before the set entry is removed, because it cannot be found
        // afterwards.
        val ad = getAd(identifier, container)
        adDiskMapper.remove(identifier, container)
        containers[container.path]?.removeAll { it.identifier == identifier }

        if (ad != null) {
            // For example, if container A holds "x" and "y", both with UUID U, removing "x" leaves
            // "y". The method then returns null and leaves the state unchanged.
            val removeOthers = containers[container.path]?.any { it.uuid == ad.uuid } ?: false
            // No container is excluded, so this also finds copies left in this same container.
            val otherLocation = getExistingAd(ad.uuid)
            if (!removeOthers) {
                if (otherLocation == null) {
                    states[ad.uuid] = AdState.DELETED
                    return ad.dir
                }
            }
        }
        return null
    }

    fun removeAd(uuid: UUID, container: File) {
        Assertions.assertMainThread()
        adDiskMapper.remove(uuid, container)
        containers[container.path]?.removeAll { it.uuid == uuid }

        // The UUID is marked DELETED only when no other container still holds it available on
        // disk.
        if (getExistingAd(uuid, container) == null) {
            states[uuid] = AdState.DELETED
        }
    }

    fun removeContainer(container: File) {
        Assertions.assertMainThread()
        val ads = containers[container.path]
        if (ads != null) {
            // The disk mapper is updated only if the container was indexed. An unknown container
            // does nothing.
            adDiskMapper.remove(container)
            containers.remove(container.path)

            // The container is already gone from the map, so getExistingAd can only find copies in
            // other containers.
            ads.forEach { ad ->
                if (getExistingAd(ad.uuid, container) == null) {
                    states[ad.uuid] = AdState.DELETED
                }
            }
        }
    }

    /**
     * Returns the ad state in memory. These may not reflect the ads actual state on drive.
     */
    fun getState(uuid: UUID): AdState? {
        Assertions.assertMainThread()
        return states[uuid]
    }

    /**
     * Updates the state for an ad UUID in the container.
     */
    fun setState(state: AdState, uuid: UUID, container: File) {
        Assertions.assertMainThread()
        // Only ads already indexed in this container get the state, and an unknown UUID or
        // container does nothing. Because states are keyed by UUID, this also changes the state
        // seen for copies in other containers.
        containers[container.path]?.filter { it.uuid == uuid }?.forEach { ad ->
            states[ad.uuid] = state
            if (state == AdState.EXISTS) {
                adDiskMapper.add(ad)
            }
        }
    }

    fun add(ad: Ad) {
        Assertions.assertMainThread()
        // The set is created on the first ad for a directory. Adding an equal ad a second time
        // leaves the set unchanged.
        val container = containers.getOrPut(ad.containerDir.path) { mutableSetOf() }
        container.add(ad)
    }

    fun startManager(contentContainer: File, handler: StartCompletionHandler) {
        // This method does not assert the main thread. Both maps are replaced wholesale, so ads
        // added before the callback runs are discarded.
        AdStateLoader(adDiskMapper).loadState(contentContainer) { containerMap, stateMap ->
            containers = containerMap
            states = stateMap
            handler.loadingCompleted()
        }
    }

    fun verifyAllAds() {
        Assertions.assertMainThread()
        val deletedContainers = mutableListOf<File>()
        val deletedAds = mutableListOf<Ad>()
        // Deletions are collected here and applied after the loop, since removing entries from
        // containers while iterating it would fail.
        containers.forEach { (containerPath, _) ->
            val dir = File(containerPath)
            if (!dir.exists()) {
                Log.debug { "Marking container for deletion: $containerPath" }
                deletedContainers.add(dir)
            } else {
                val ads = containers[containerPath] ?: return@forEach
                ads.forEach { ad ->
                    if (states[ad.uuid] == AdState.EXISTS && (!(ad.dir.exists() && ad.localIndex.exists()))) {
                        Log.debug { "Marking ad for deletion: $ad" }
                        deletedAds.add(ad)
                    }
                }
            }
        }
        if (deletedContainers.isNotEmpty()) {
            Log.debug { "Deleting containers." }
            deletedContainers.forEach {
                // Ads in missing containers were skipped above, so removing the containers first
                // does not overlap with the ad removals.
                removeContainer(it)
            }
        }
        if (deletedAds.isNotEmpty()) {
            Log.debug { "Deleting ads." }
            deletedAds.forEach {
                removeAd(it.uuid, it.containerDir)
            }
        }
    }
}
