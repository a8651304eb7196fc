package fi.selbenix.maggio.library.ui.editions.product

/**
 * New replaces the page's content (null: nothing to show); Update fills in expanded sections.
 */
sealed class EditionsProductModelUpdate {
    data class New(val model: EditionsProductModel?) : EditionsProductModelUpdate()

    data class Update(val model: EditionsProductModel) : EditionsProductModelUpdate()
}
