package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.catalog.CatalogEntry

/** Answers, from the user's entitlements, whether a product, everything or one catalog issue may be read. */
interface IssueAccessInformationProvider {
    fun accessToProduct(productTag: String): IssueAccess

    fun accessToEverything(): IssueAccess

    fun accessToIssue(issue: CatalogEntry): IssueAccess
}
