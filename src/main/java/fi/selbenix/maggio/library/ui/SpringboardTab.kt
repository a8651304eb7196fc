/*
 * Keys a tab by its identifier and product tags, and can be written with Java serialization;
 * equality and hashing are overridden together so both follow the tags' contents.
 */
package fi.selbenix.maggio.library.ui

import java.io.Serializable

data class SpringboardTab(val identifier: String, val productTags: Array<String>) : Serializable {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SpringboardTab
        if (identifier != other.identifier) return false
        // Order counts here: tags [a, b] and [b, a] make the two tabs unequal.
        if (!productTags.contentEquals(other.productTags)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + productTags.contentHashCode()
        return result
    }
}
