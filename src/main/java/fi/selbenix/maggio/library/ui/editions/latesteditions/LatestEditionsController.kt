/*
 * Drives the latest-editions screen. It styles three cards that each hold an editions view, hides
 * the cards until content arrives, and sends taps from all three views to the shared tap handler.
 * Content comes from a content provider built here, and its flow is collected in the given scope.
 * Each emitted LatestEditionsContent shows or hides each card by whether its list is empty, then
 * pushes the list into the card's view. Every collector is launched in the scope passed in, so all
 * of them stop when that scope is cancelled.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.content.Context
import android.view.Gravity
import android.view.View
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.FragmentLatestEditionsBinding
import fi.selbenix.maggio.library.ui.RefreshableEditionsContainerController
import fi.selbenix.maggio.library.ui.config.ColorConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

public class LatestEditionsController(
    private val context: Context,
    private val colorsConfig: ColorConfiguration,
    private val binding: FragmentLatestEditionsBinding,
    private val config: LatestEditionsFragmentConfig,
    private val editionsStandalone: EditionsStandalone,
    private val scope: CoroutineScope,
) {
    /**
     * Both lateinit fields are assigned during init: refreshController in setupView and
     * contentProvider in setupDataSource.
     */
    private lateinit var contentProvider: LatestEditionsFragmentContentProvider
    private lateinit var refreshController: RefreshableEditionsContainerController

    init {
        // setupView hides the cards, so it runs before the content collector exists; otherwise
        // content delivered first could be hidden again.
        setupView()
        setupDataSource()
    }

    private fun setupDataSource() {
        contentProvider =
            LatestEditionsFragmentContentProvider(
                config = config, editionsStandalone = editionsStandalone, scope = scope)

        // Each emission redraws all three cards from the new content, with no comparison against
        // the previous one.
        contentProvider.contentFlow.onEach { updateContent(it) }.launchIn(scope)
    }

    private fun setupView() {
        // Connect the tap handlers of all 3 Views to the central handler
        val merged = listOf(binding.mainIssuesView, binding.secondaryDateIssuesView, binding.secondaryIssuesView)
            .map { it.editionTappedFlow }
            .merge()
        // Taps from the three views are handled one at a time in a single collector, so a slow
        // handleTap delays the next tap from any view.
        merged
            .onEach { editionsStandalone.editionTapHandler.handleTap(it) }
            .launchIn(scope)

        // UI config that doesn't change
        binding.mainIssuesCardView.background = colorsConfig.mainLatestIssuesBackground

        // Both supplement cards take their background from the same call.
        binding.secondaryDateIssuesCardView.background =
            colorsConfig.getSecondaryLatestIssuesBackground(context)

        binding.secondaryIssuesCardView.background =
            colorsConfig.getSecondaryLatestIssuesBackground(context)

        // Every card starts hidden; updateContent reveals only the cards whose list is non-empty.
        binding.mainIssuesCardView.visibility = View.GONE
        binding.secondaryDateIssuesCardView.visibility = View.GONE
        binding.secondaryIssuesCardView.visibility = View.GONE

        binding.secondaryDateIssuesTitle.text =
            context.getString(R.string.ui_latest_issues_today_supplements_title)
        binding.secondaryIssuesTitle.text =
            context.getString(R.string.ui_latest_issues_supplements_title)

        // Colours are resolved once here for the theme active at setup; this controller does not
        // resolve them again later.
        binding.mainIssuesView.setIssuesTitleColor(
            colorsConfig.mainLatestIssuesIssueTitleColor.colorForCurrentTheme(context))
        binding.secondaryDateIssuesView.setIssuesTitleColor(
            colorsConfig.secondaryLatestIssuesIssueTitleColor.colorForCurrentTheme(context))
        binding.secondaryIssuesView.setIssuesTitleColor(
            colorsConfig.secondaryLatestIssuesIssueTitleColor.colorForCurrentTheme(context))

        // The scroll view is attached to the container before the refresh controller is built
        // around it.
        binding.mIssuesRefreshContainer.scrollView = binding.mLatestIssuesScrollView
        refreshController =
            RefreshableEditionsContainerController(
                binding.mIssuesRefreshContainer,
                scope)
    }

    private fun updateContent(content: LatestEditionsContent) {
        // The loading indicator is hidden on the first content and stays hidden, because nothing
        // here shows it again.
        binding.mLoading.visibility = View.GONE

        // Example: content with two main editions, no date-only supplements and one other
        // supplement shows the main and supplement cards and hides the date-only card.
        binding.mainIssuesCardView.visibility = if (content.main.isEmpty()) View.GONE else View.VISIBLE
        binding.secondaryDateIssuesCardView.visibility =
            if (content.secondaryDateOnly.isEmpty()) View.GONE else View.VISIBLE
        binding.secondaryIssuesCardView.visibility =
            if (content.secondary.isEmpty()) View.GONE else View.VISIBLE

        // The main list is centred and uses the full-width, extra-height layout, while both
        // supplement lists use start gravity and reduced height.
        updateLatestEditionView(
            editionsView = binding.mainIssuesView,
            content.main,
            Gravity.CENTER_HORIZONTAL,
            LatestEditionsViewLayoutMode.FILL_WIDTH_EXTRA_HEIGHT)
        val layoutForSecondary = LatestEditionsViewLayoutMode.REDUCED_HEIGHT
        updateLatestEditionView(
            editionsView = binding.secondaryDateIssuesView,
            content.secondaryDateOnly,
            Gravity.START,
            layoutForSecondary)
        updateLatestEditionView(
            editionsView = binding.secondaryIssuesView,
            content.secondary,
            Gravity.START,
            layoutForSecondary)
    }

    private fun updateLatestEditionView(
        editionsView: LatestEditionsView,
        editions: List<Edition>,
        gravity: Int,
        layoutMode: LatestEditionsViewLayoutMode
    ) {
        // Every view gets the same cover provider, download coordinator and scope; only the list,
        // the gravity and the layout mode differ between the three calls.
        editionsView.update(
            editions = editions,
            editionCoverProvider = editionsStandalone.editions.editionCoverProvider,
            downloadCoordinator = editionsStandalone.downloadCoordinator,
            iconGravity = gravity,
            layoutMode = layoutMode,
            scope = scope)
    }
}
