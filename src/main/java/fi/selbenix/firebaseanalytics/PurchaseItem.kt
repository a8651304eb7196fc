/*
 * Holds one purchase item as a map of string parameters.
 */
package fi.selbenix.firebaseanalytics

data class PurchaseItem(
    val parameters: Map<String, String>
)
