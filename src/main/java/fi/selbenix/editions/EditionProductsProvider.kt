package fi.selbenix.editions

interface EditionProductsProvider {
    /**
     * Passes the products of all catalogs to [callback], on the main thread.
     */
    fun products(callback: (List<EditionsProduct>) -> Unit)
}
