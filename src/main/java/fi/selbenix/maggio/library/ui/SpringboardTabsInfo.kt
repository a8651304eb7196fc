/*
 * Wraps an array of springboard tabs as a serializable value whose equality and hash follow the
 * elements in order, not the array reference.
 */
package fi.selbenix.maggio.library.ui

import java.io.Serializable

internal data class SpringboardTabsInfo(val productTags: Array<SpringboardTab>) :
    Serializable {

    // Compares the tabs by content, not by array identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpringboardTabsInfo

        if (!productTags.contentEquals(other.productTags)) return false

        return true
    }

    override fun hashCode(): Int {
        // Agrees with equals, so equal instances hash alike.
        return productTags.contentHashCode()
    }
}
