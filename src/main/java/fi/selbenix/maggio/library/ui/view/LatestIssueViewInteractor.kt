/*
 * Turns the current catalog issue, the user's sign-in state and entitlement data into a no-access
 * message plus a list of action buttons for the latest-issue view. Setting issue, app-config,
 * product-access and entitlement updates, and download events for the same issue UUID each rebuild
 * the model through viewModel() and push it to viewModelListener. Button clicks go back to
 * interactionListener, which is read only at click time, so it can be set after the buttons are
 * built. The companion formats the no-access message, and its public static variant fills
 * placeholders into a template.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.text.TextUtils
import android.view.View

import fi.kaleva.android.R
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.editions.internal.model.ProductAccessInformation
import fi.selbenix.editions.internal.model.ProductAccessInformationProvider
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProvider
import fi.selbenix.maggio.library.entitlements.MultiEntitlementsProviderHolder
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.util.ProgressChangeHandler

import java.util.UUID

/**
 * Construction throws IllegalStateException when no UserProfile can be created for the context.
 */
class LatestIssueViewInteractor(context: Context) : UserProfile.AppConfigListener,
    ProductAccessInformationProvider.UpdateListener, ProgressChangeHandler.SimpleListener,
    IssueAccessInformationProvider.Listener {
    /**
     * Receives user actions from the built buttons; each callback gets the issue the button was
     * built for.
     */
    interface LatestIssueViewInteractionListener {
        fun onShowDetail(issue: CatalogEntry)
        fun onCoverClick(issue: CatalogEntry?)
        fun onSignIn(issue: CatalogEntry)
        fun onReadOrDownloadIssue(issue: CatalogEntry)
        fun onOpenUrl(url: String)
    }

    interface LatestIssueViewInteractorViewModelListener {
        fun onViewModelUpdate(viewModel: LatestIssueButtonsViewModel)
    }

    var viewModelListener: LatestIssueViewInteractorViewModelListener? = null
    var interactionListener: LatestIssueViewInteractionListener? = null
    /**
     * Assigning any issue, null included, pushes a rebuilt view model at once; with null that
     * model has no message and no buttons.
     */
    var issue: CatalogEntry? = null
        set(issue) {
            field = issue
            viewModelListener?.onViewModelUpdate(viewModel())
        }

    /**
     * True from a start or progress event for the current issue until its done event; while set,
     * the primary button shows the cancel title.
     */
    private var isDownloading = false
    private val userProfile: UserProfile = UserProfile.newInstance(context)
        ?: throw IllegalStateException("could not get userprofile")
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private val productAccessInformationProvider = ProductAccessInformationProvider
    private val entitlementsProvider: MultiEntitlementsProvider = MultiEntitlementsProviderHolder.getMultiEntitlementsProvider()

    /**
     * Listeners are registered during construction, so callbacks can arrive as soon as the object
     * exists; every successful update funnels into onAppConfigUpdated.
     */
    init {
        userProfile.addAppConfigListener(this)
        with(productAccessInformationProvider) { setUpdateListener(this@LatestIssueViewInteractor) }
        entitlementsProvider.addAccessInformationUpdatesListener(this)
    }

    override fun onAppConfigUpdated() {
        viewModelListener?.onViewModelUpdate(viewModel())
    }

    override fun onProductAccessUpdated() = onAppConfigUpdated()

    override fun issueAccessInformationProviderDidUpdateAccessInformation(issueAccessInformationProvider: IssueAccessInformationProvider) = onAppConfigUpdated()

    /**
     * A failed entitlement update keeps the last view model as it is.
     */
    override fun issueAccessInformationUpdateDidFailWithError(issueAccessInformationProvider: IssueAccessInformationProvider, e: Exception) = Unit

    /**
     * Button order follows the build steps: a no-access action button from product access
     * information comes first, then either the read/download button or the sign-in and purchase
     * buttons.
     */
    private fun viewModel(): LatestIssueButtonsViewModel {
        val buttons = mutableListOf<LatestIssueButtonViewModel>()

        val issue = this.issue ?: return LatestIssueButtonsViewModel(null, buttons)

        val accessToIssue = entitlementsProvider.accessToIssue(issue)
        val isSignedIn = userProfile.isAuthenticated

        // For a signed-in user an UNKNOWN access state is treated as access to the issue.
        val hasAccess = accessToIssue == IssueAccess.HAS_ACCESS || accessToIssue == IssueAccess.UNKNOWN && isSignedIn
        var message: String? = null

        // Only signed-in users without access get a message; signed-out users get buttons only.
        if (!hasAccess && isSignedIn) {
            val productAccessDescription = getProductAccessDescription(issue.productTag, productAccessInformationProvider)
            message = getNoAccessToIssueString(productAccessDescription, issue, userProfile, localeContext)
            val noAccessActionButton = getNoAccessActionButton(productAccessDescription)

            if (noAccessActionButton != null) {
                buttons.add(noAccessActionButton)
            }
        }

        if (hasAccess) {
            // Read, download and cancel all use this one callback; the receiver decides what the
            // click means.
            val listener = View.OnClickListener { interactionListener?.onReadOrDownloadIssue(issue) }
            val title = when {
                isDownloading -> localeContext.getString(R.string.ui_notif_download_action_cancel)
                issue.isOnDisk -> localeContext.getString(R.string.ui_read_issue_button_title)
                else -> localeContext.getString(R.string.ui_download_issue_button_title)
            }

            buttons += LatestIssueButtonViewModel(title, listener, false)
        } else {
            // The sign-in button needs login enabled, a login view configuration and a signed-out
            // user.
            if (userProfile.isUserLoginEnabled) {
                if (userProfile.hasLoginViewConfiguration() && !isSignedIn) {
                    val listener = View.OnClickListener { interactionListener?.onSignIn(issue) }
                    buttons += LatestIssueButtonViewModel(localeContext.getString(R.string.ui_library_menu_sign_in), listener, false)
                }
            }
            if (userProfile.isIapEnabled) {
                val numberOfProducts = numberOfProducts()
                // In effect this needs at least one product identifier; for example, an issue with
                // only two subscription identifiers counts 2 and gets the purchase button.
                if (numberOfProducts > 0 || (numberOfProducts >= 1 && (TextUtils.isEmpty(issue.singleProductIdentifier)) && TextUtils.isEmpty(issue.bundleProductIdentifier))) {
                    val listener = View.OnClickListener { interactionListener?.onShowDetail(issue) }
                    // A configured title wins over the localized default.
                    val title = userProfile.appConfig?.purchaseButtonHasOptionsTitle
                        ?: localeContext.getString(R.string.ui_purchase_option_button_title)
                    buttons += LatestIssueButtonViewModel(title, listener, true)
                }
            }
        }

        return LatestIssueButtonsViewModel(message, buttons)
    }

    /**
     * Yields a button only when the description has both an action title and an action URL;
     * otherwise it returns null and no button is added.
     */
    private fun getNoAccessActionButton(productAccessDescription: ProductAccessInformation.Description?): LatestIssueButtonViewModel? = with(productAccessDescription) {
        val actionTitle = this?.actionTitle
        val actionUrl = this?.actionUrl

        actionTitle?.let { title ->
            actionUrl?.let {
                LatestIssueButtonViewModel(title, View.OnClickListener { interactionListener?.onOpenUrl(it) }, false)
            }
        }
    }

    /**
     * Counts a non-empty single identifier as 1, a non-empty bundle identifier as 1, and each
     * subscription identifier as 1; for example, single set, bundle empty and three subscriptions
     * gives 4.
     */
    private fun numberOfProducts(): Int {
        var numProducts = 0
        val issue = this.issue ?: return 0
        if (!TextUtils.isEmpty(issue.singleProductIdentifier)) numProducts++
        if (!TextUtils.isEmpty(issue.bundleProductIdentifier)) numProducts++
        numProducts += issue.subscriptionProductIdentifiers?.size ?: 0
        return numProducts
    }

    override fun onDownloadStart(issueId: UUID) {
        if (issueId == issue?.uuid) {
            isDownloading = true
            viewModelListener?.onViewModelUpdate(viewModel())
        }
    }

    override fun onDownloadProgress(issueId: UUID) {
        // Only the first progress event seen while not downloading rebuilds the model, so progress
        // without a start event still switches the button without a rebuild on every tick.
        if (issueId == issue?.uuid && !isDownloading) {
            isDownloading = true
            viewModelListener?.onViewModelUpdate(viewModel())
        }
    }

    override fun onDownloadDone(issueId: UUID) {
        if (issueId == issue?.uuid) {
            isDownloading = false
            viewModelListener?.onViewModelUpdate(viewModel())
        }
    }

    /**
     * Passes the current issue, which may be null.
     */
    fun defaultActionClick() {
        interactionListener?.onCoverClick(issue)
    }

    companion object {
        private fun getNoAccessToIssueString(productAccessDescription: ProductAccessInformation.Description?, issue: CatalogEntry, userProfile: UserProfile, localeContext: LocaleContext): String {
            // A message from product access information takes precedence over any template.
            productAccessDescription?.message?.let { return it }
            val userName = userProfile.userName
            val productName = issue.productName
            val appConfig = userProfile.appConfig

            return getNoAccessToIssueString(userName, productName, appConfig, localeContext)
        }

        /**
         * Returns the access description for the given tag, or null if there is no product access information
         *
         * @param tag                           Tag of the product
         * @param productAccessInformationProvider  [ProductAccessInformationProvider]
         * @return the [ProductAccessInformation.Description] for the given tag
         */
        private fun getProductAccessDescription(
                tag: String?,
                productAccessInformationProvider: ProductAccessInformationProvider
        ): ProductAccessInformation.Description? = productAccessInformationProvider.productAccessInformation?.getDescription(tag)

        /**
         * Fills {{account}} and {{productname}} into the configured template, or into the default one
         */
        @JvmStatic
        fun getNoAccessToIssueString(userName: String?, productName: String?, appConfig: AppConfig?, localeContext: LocaleContext): String {
            // Null and empty names both become an empty string, so replace never inserts the text
            // null.
            var account = when {
                userName.isNullOrEmpty() -> ""
                else -> userName
            }
            val productname = when {
                productName.isNullOrEmpty() -> ""
                else -> productName
            }
            // Only the default localized template gets a trailing space after a non-empty account,
            // e.g. user1 becomes "user1 " before substitution; a configured template receives the
            // bare name.
            val stringTemplate: String = when {
                appConfig == null || TextUtils.isEmpty(appConfig.userIsSignedInNoAccessTemplate) -> localeContext.getString(R.string.ui_no_access_to_issue)
                        .also { account = if (account.isNotEmpty()) "$account " else "" }
                else -> appConfig.userIsSignedInNoAccessTemplate
            }

            // Placeholders match case-insensitively, and a template without them comes back
            // unchanged.
            return stringTemplate
                    .replace("{{account}}", account, true)
                    .replace("{{productname}}", productname, true)
        }
    }
}
