/*
 * Holds helpers for building namespace maps. One copies a map, copying any nested mutable
 * namespaces along the way. The other expands key paths into nested maps.
 */
@file:JvmName("EvaluationNamespaceKt")

package fi.selbenix.maggio.library.n3k

internal fun copyMutableMap(source: Map<String, Any?>): Map<String, Any?> {
    // Only MutableMapNamespace values get a copy; every other value, plain mutable maps included,
    // goes into the new map as the same reference.
    return source.mapValues {
        when (val value = it.value) {
            is MutableMapNamespace -> value.copy()
            else -> value
        }
    }
}

/**
 * Builds a tree from path keys: ["a","b"]→1 and ["a","c"]→2 give {a={b=1, c=2}}. Empty paths are
 * skipped, and entries apply in iteration order, which decides any conflict.
 */
internal fun makeNamespaceMapWithStringListToAny(map: Map<List<String>, Any?>): Map<String, Any?> {
    val output = mutableMapOf<String, Any?>()
    map.forEach { (keyPath, value) ->
        makeNamespaceMapWithStringListToAnyInsertInto(
            map = output,
            keyPath = keyPath,
            value = value,
        )
    }

    return output
}

private fun makeNamespaceMapWithStringListToAnyInsertInto(
    map: MutableMap<String, Any?>,
    keyPath: List<String>,
    value: Any?,
) {
    val key = keyPath.firstOrNull() ?: return
    val keyPathTail = keyPath.drop(1)
    if (keyPathTail.isEmpty()) {
        // A leaf assignment replaces whatever was there, including a subtree built by an earlier,
        // longer path.
        map[key] = value
        return
    }

    val existing = map[key]

    @Suppress("UNCHECKED_CAST")
    val existingMap = if (existing is MutableMap<*, *>) {
        existing as MutableMap<String, Any?>
    } else {
        null
    }

    // A non-map value at an intermediate key is replaced by a new map, so a deeper path discards
    // an earlier leaf.
    if (existingMap != null) {
        makeNamespaceMapWithStringListToAnyInsertInto(
            map = existingMap,
            keyPath = keyPathTail,
            value = value,
        )
    } else {
        val tmp = mutableMapOf<String, Any?>()
        makeNamespaceMapWithStringListToAnyInsertInto(
            map = tmp,
            keyPath = keyPathTail,
            value = value,
        )
        map[key] = tmp
    }
}
