/*
 * Decides whether the user may read full news articles. Access comes from the free-access flag,
 * access to everything, any listed product entitlement, or any latest issue whose product tag is
 * in the all-access list. That issue list is filled asynchronously by LatestIssuesLoader, so this
 * last check is false until a refresh has completed.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.loader.LatestIssuesLoader

class NewsAccess(
    private val freeFullArticleAccess: Boolean,
    private val allAccessEntitlementProductTags: Array<String>?,
    private val entitlementsProvider: IssueAccessInformationProvider? = null,
    val accessEntitlements: List<String>?,
) {
    private var allAccessEntitlementIssues: List<CatalogEntry>? = null
    private val latestIssuesLoader = LatestIssuesLoader(null, null)

    init {
        latestIssuesLoader.listener = LatestIssuesLoader.Listener { _, latestIssues ->
            allAccessEntitlementProductTags?.let {
                // When the tag array is null, the previous issue list stays unchanged.
                allAccessEntitlementIssues = latestIssues.filter {
                        issue -> allAccessEntitlementProductTags.contains((issue as CatalogEntry).productTag)
                }
            }
            refreshCompletionCallback
                ?.invoke()
            // Clearing the callback means it runs once per refresh. A second refresh(completion)
            // made before loading ends replaces the first callback.
            refreshCompletionCallback = null
        }
    }

    fun getUserHasAccessToFullArticles(): Boolean {
        var hasProductAccess = false
        accessEntitlements?.forEach {
            // Without a provider, none of the entitlement checks grant access.
            if (entitlementsProvider?.accessToProduct(it) == IssueAccess.HAS_ACCESS) {
                hasProductAccess = true
            }
        }
        return freeFullArticleAccess || entitlementsProvider?.accessToEverything() == IssueAccess.HAS_ACCESS ||
                hasProductAccess ||
                allAccessEntitlementIssues?.any { entitlementsProvider?.accessToIssue(it) == IssueAccess.HAS_ACCESS } == true
    }

    fun refresh() {
        latestIssuesLoader.refresh()
    }

    private var refreshCompletionCallback: (() -> Unit)? = null

    fun refresh(completion: () -> Unit) {
        refreshCompletionCallback = completion
        refresh()
    }
}
