package fi.selbenix.editions.internal.provider

/**
 * A product of one organization. An edition's product tag reads "organization/product", or just
 * the organization when the two are equal.
 */
data class ProductTag(val organization: String, val product: String) {
    companion object {
        fun fromString(tag: String): ProductTag {
            val organization = tag.substringBefore('/')
            return ProductTag(organization, tag.substringAfter('/', organization))
        }
    }
}
