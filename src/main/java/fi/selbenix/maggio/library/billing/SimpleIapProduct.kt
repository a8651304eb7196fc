/*
 * Pairs an in-app purchase product id with its current purchase state.
 */
package fi.selbenix.maggio.library.billing

data class SimpleIapProduct(
    val id: String,
    val state: State,
) {
    @Suppress("unused")
    enum class State {
        PURCHASED,
        PURCHASING,
        PURCHASE_ERROR,
        UNKNOWN,
    }
}
