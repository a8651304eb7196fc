package fi.selbenix.ads

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import java.io.File
import java.util.UUID

/**
 * Reads the saved ad containers from disk off the main thread and hands them back on the main
 * thread. Only ads that were on disk are saved, so every loaded ad starts as [AdState.EXISTS].
 */
internal class AdStateLoader(private val adDiskMapper: AdDiskMapper) {

    fun loadState(
        contentContainer: File,
        completion: (MutableMap<String, MutableSet<Ad>>, MutableMap<UUID, AdState>) -> Unit,
    ) {
        launchWithOuterScope(Scopes.INSTANCE.main) {
            val loaded = withOuterScopeContext(CoroutineContexts.INSTANCE.fs) { adDiskMapper.loadContainers(contentContainer) }
            val containers = mutableMapOf<String, MutableSet<Ad>>()
            val states = mutableMapOf<UUID, AdState>()
            loaded.forEach { (path, ads) ->
                containers[path] = ads.toMutableSet()
                ads.forEach { states[it.uuid] = AdState.EXISTS }
            }
            completion(containers, states)
        }
    }
}
