package fi.selbenix.common.utils

/**
 * Hands an object from one screen to the next within the process (e.g. across a trip to the
 * browser): [save] keeps it under a key, [consume] takes it out once.
 */
object TemporaryObjectHolder {
    private val objects = HashMap<String, Any?>()

    @JvmStatic
    fun save(key: String, value: Any?) {
        synchronized(objects) { objects[key] = value }
    }

    /** Whether an object is kept under the key, without taking it out. */
    @JvmStatic
    fun hasValue(key: String): Boolean = synchronized(objects) { objects.containsKey(key) }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> consume(key: String): T? = synchronized(objects) { objects.remove(key) as T? }
}
