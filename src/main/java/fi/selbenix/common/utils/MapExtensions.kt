package fi.selbenix.common.utils

/**
 * The value of the first key that equals key when case is ignored, as HTTP header names are
 * matched.
 */
fun <V> Map<String, V>.getCaseInsensitive(key: String): V? {
    return entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
}
