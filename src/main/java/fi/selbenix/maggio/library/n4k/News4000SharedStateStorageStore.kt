/*
 * Adapts a SharedStateStorage to the News4000SharedStateStore interface by exposing its keys, a
 * bare change signal and a way to register a key.
 */
package fi.selbenix.maggio.library.n4k

import fi.selbenix.common.sharedstate.SharedStateStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private class News4000SharedStateStorageStore(
    private val storage: SharedStateStorage,
) : News4000SharedStateStore {
    /**
     * Copies the keys into a list at call time, so later storage changes do not alter it.
     */
    override fun getKeys(): List<String> = storage.keys.toList()

    // Only signals that some shared state changed; the changed key is dropped.
    private val sharedStateChanged: Flow<Unit> =
        storage.statesChanged.map { }

    override fun getSharedStateChanged(): Flow<Unit> = sharedStateChanged

    override fun set(key: String) {
        // A key with a value is left untouched; a missing key gets an empty payload.
        if (storage.get(key) == null) {
            storage.set(key, ByteArray(0))
        }
    }
}
