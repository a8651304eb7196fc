/*
 * Wraps a nullable value; require() throws NullPointerException when empty.
 */
package fi.selbenix.common

data class Optional<T>(val value: T?) {
    companion object {
        fun <T> empty(): Optional<T> = Optional(null)
    }

    val hasValue: Boolean = value != null
    fun require(): T = value!!
}
