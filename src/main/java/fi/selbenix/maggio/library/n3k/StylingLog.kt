package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log

/**
 * Warnings of a feed layout. Each warning goes to the app log with the context entries pushed
 * when it was raised: the article or title being laid out, the node, the expression.
 * Contexts are pushed and popped in pairs around each step.
 */
class StylingLog {
    private val contexts = ArrayList<Map<String, Any?>>()

    @Synchronized
    fun addContext(context: Map<String, Any?>) {
        contexts.add(context)
    }

    @Synchronized
    fun addContextKey(key: String, value: Any?) {
        contexts.add(mapOf(key to value))
    }

    @Synchronized
    fun popContext() {
        contexts.removeLastOrNull()
    }

    @Synchronized
    fun clearContext() {
        contexts.clear()
    }

    @JvmOverloads
    fun warn(message: String, throwable: Throwable? = null, value: Map<String, Any?>? = null) {
        val context = synchronized(this) { contexts.fold(emptyMap<String, Any?>()) { all, next -> all + next } }
        val text = buildString {
            append(message)
            if (!value.isNullOrEmpty()) append(" ").append(value)
            if (context.isNotEmpty()) append(" context: ").append(context)
        }
        if (throwable != null) Log.warn(text, throwable) else Log.warn(text)
    }
}
