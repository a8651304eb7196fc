/*
 * An analytics event carrying a name, an optional Activity and an attribute map that is created
 * lazily and filled through setAttribute or chained withAttribute calls.
 */
package fi.selbenix.common.analytics

import android.app.Activity

class Event private constructor(val name: String, val activity: Activity?) {
    companion object {
        @JvmStatic
        fun create(name: String) = create(name, null)

        @JvmStatic
        fun create(name: String, activity: Activity?) = Event(name, activity)
    }

    var attributes: MutableMap<String, Any?>? = null

    fun setAttribute(key: String, value: Any?) {
        // The first call creates the HashMap; setting an existing key again overwrites its earlier
        // value.
        attributes =
            (attributes ?: HashMap<String, Any?>().also { attributes = it }).also { it[key] = value }
    }

    fun withAttribute(key: String, value: Any?): Event = this.also { setAttribute(key, value) }
    override fun toString(): String = "Event{name='$name', attributes=$attributes}"
}
