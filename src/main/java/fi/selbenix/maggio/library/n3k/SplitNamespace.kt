/*
 * Layers writable local values over a read-only constants namespace. Writes go only to the locals,
 * reads try the locals first, and copy duplicates the locals and, when they are writable, the
 * constants.
 */
package fi.selbenix.maggio.library.n3k

import java.util.LinkedHashMap

class SplitNamespace(public val constants: EvaluationNamespace, map: Map<String, Any?> = emptyMap<String, Any?>()) : EvaluationNamespaceWritable {
    private var localValues: MutableMap<String, Any?> = LinkedHashMap(map)

    val allLocalValues: Map<String, Any?>
        get() = localValues

    // Local values shadow the constants.
    public override fun get(key: String): Any? {
        var value: Any? = this.localValues.get(key)
        // Null doubles as "not found", so a key stored locally with value null, such as joinValue
        // for a null element, still reads through to the constants.
        if (value == null) {
            value = this.constants.get(key)
        }

        return value
    }

    public override fun set(key: String, value: Any?) {
        this.localValues.put(key, value)
    }

    fun putAll(map: Map<String, Any?>) {
        this.localValues.putAll(map)
    }

    public override fun copy(): SplitNamespace {
        val values = copyMutableMap(this.localValues)
        val constantsCopy = (this.constants as? EvaluationNamespaceWritable)?.copy() ?: this.constants
        return SplitNamespace(constantsCopy, values)
    }

    @Throws(EvaluationError.EmptyName::class)
    public override fun value(parts: List<String>): Any? {
        return super.value(parts)
    }
}
