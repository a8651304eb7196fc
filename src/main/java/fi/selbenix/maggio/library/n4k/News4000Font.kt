/*
 * Holds one font's file, style and weight as a value-compared record.
 */
package fi.selbenix.maggio.library.n4k

data class News4000Font(
    val file: String,
    val style: String,
    val weight: Int,
)
