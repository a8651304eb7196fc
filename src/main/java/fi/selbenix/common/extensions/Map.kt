package fi.selbenix.common.extensions

/** All the maps' entries in one map, in order; a later map's value wins for a key that two share. Null maps add nothing. */
fun <K, V> Iterable<Map<K, V>?>.flatten(): Map<K, V> {
    val result = LinkedHashMap<K, V>()
    forEach { map -> map?.let { result.putAll(it) } }
    return result
}
