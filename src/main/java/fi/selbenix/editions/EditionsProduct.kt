/*
 * Pairs a product tag with the name shown for it.
 */
package fi.selbenix.editions

data class EditionsProduct(val tag: String, val displayName: String)
