/*
 * Holds a linear gradient's resolved start and end points and its color stops. Equals and hashCode
 * are overridden so that the two arrays are compared by content. The data class defaults would
 * compare the array references instead.
 */
package fi.selbenix.maggio.library.ui

data class ResolvedLinearGradient(
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val colors: IntArray,
    val locations: FloatArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match before any field is compared.
        if (javaClass != other?.javaClass) return false

        other as ResolvedLinearGradient

        if (startX != other.startX) return false
        if (startY != other.startY) return false
        if (endX != other.endX) return false
        if (endY != other.endY) return false
        // contentEquals checks the arrays element by element, so two copies with the same colors
        // are equal.
        if (!colors.contentEquals(other.colors)) return false
        if (!locations.contentEquals(other.locations)) return false

        return true
    }

    /**
     * Mixes the fields in the same order that equals checks them, so equal gradients give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = startX.hashCode()
        result = 31 * result + startY.hashCode()
        result = 31 * result + endX.hashCode()
        result = 31 * result + endY.hashCode()
        result = 31 * result + colors.contentHashCode()
        result = 31 * result + locations.contentHashCode()
        return result
    }
}
