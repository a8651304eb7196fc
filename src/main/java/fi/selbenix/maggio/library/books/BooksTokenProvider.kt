/*
 * Supplies the book library with a JWT from the entitlements provider, choosing the path by
 * request reason. A missing token shows modal sign-in, missing access forces an entitlements
 * refresh, and missing entitlements shows the paywall. The modal paths pass a RequestCompletable
 * to the navigation coordinator and answer only when its completedFlow emits, reading the jwt at
 * that moment.
 */
package fi.selbenix.maggio.library.books

import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.RequestCompletable
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BooksTokenProvider(
    private val entitlementsProvider: EntitlementsProvider?
) : TokenProvider {

    /**
     * Read from Provider on every access, so it is null whenever nothing is registered there, and
     * the calls on it are then skipped.
     */
    private val bookLibraryController: BookLibraryController?
        get() = Provider.bookLibraryController.get()

    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value

    override fun token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        completion: (String?) -> Unit
    ) {
        val scope = Provider.activityScope.value
        // With no activity scope no UI can be launched, so the caller gets the current jwt at
        // once, possibly null.
        if (scope == null) {
            completion.invoke(entitlementsProvider?.jwt)
            return
        }
        when (reason) {
            is TokenProvider.RequestReason.NoToken -> {
                // A NoToken request that arrives once a jwt exists returns it without showing
                // sign-in; so do the library's own reads, for which a token is optional (rating
                // summaries, recommendations): no user asked for them.
                if (hasToken || trigger == TokenProvider.TokenRequestTrigger.USER_RATINGS_GET || trigger == TokenProvider.TokenRequestTrigger.RECOMMENDATIONS) {
                    completion.invoke(entitlementsProvider?.jwt)
                    return
                }
                scope.launchWithOuterScope {
                    val completable = RequestCompletable(null, scope)
                    // onEach runs the completion on every emission, so a flow that emits twice
                    // answers the caller twice; the jwt may still be null if sign-in did not set
                    // one.
                    completable.completedFlow.onEach {
                        completion.invoke(entitlementsProvider?.jwt)
                    }.launchIn(scope)
                    navigationCoordinator?.showModalSignInView(null, emptyMap(), completable)
                    bookLibraryController?.didOpenOverlayView()
                }
            }
            is TokenProvider.RequestReason.NoAccess -> {
                scope.launchWithOuterScope {
                    // Without an entitlements provider there is nothing to refresh, and the answer
                    // is null.
                    if (entitlementsProvider == null) {
                        completion.invoke(null)
                        return@launchWithOuterScope
                    }
                    entitlementsProvider.forceRefreshEntitlements()
                    // The jwt is read only after forceRefreshEntitlements returns.
                    completion.invoke(entitlementsProvider.jwt)
                }
            }
            is TokenProvider.RequestReason.NoEntitlements -> {
                scope.launchWithOuterScope {
                    val completable = RequestCompletable(null, scope)
                    completable.completedFlow.onEach {
                        completion.invoke(entitlementsProvider?.jwt)
                    }.launchIn(scope)
                    navigationCoordinator?.showPaywallViewIfNeeded(null, emptyMap(), completable)
                    bookLibraryController?.didOpenOverlayView()
                }
            }
        }.let { /* exhaustive */ }
    }

    /**
     * Computed on each read, so it turns true as soon as the provider holds a jwt.
     */
    override val hasToken: Boolean
        get() = (entitlementsProvider?.jwt != null)
}
