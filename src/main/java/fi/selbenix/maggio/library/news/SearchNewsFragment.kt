/*
 * Hosts a news search screen whose work is done by a SearchNewsFragmentController that is built
 * asynchronously after the view exists. The create factory stores a search URL template, a tab
 * group name, an optional close-button flag and an optional toolbar tint in the arguments.
 * onCreateView inflates and styles the binding and switches the status bar appearance.
 * onViewCreated gathers providers in the view lifecycle scope and completes the controller
 * deferred, and onDestroyView cleans up, cancels that deferred and restores the status bar.
 * Configuration and tab-visibility calls reach the controller through getCompletedValue and are
 * skipped when it yields null.
 */
package fi.selbenix.maggio.library.news

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.isDarkModeEnabled
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSearchNewsBinding
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsetsConsideringBottomTabBar
import kotlinx.coroutines.CompletableDeferred

class SearchNewsFragment : Fragment(), TabVisibility {

    /**
     * Set in onCreateView and cleared in onDestroyView; the coroutine in onViewCreated re-reads it
     * after its awaits and gives up if it is null by then.
     */
    private var binding: MFragmentSearchNewsBinding? = null
    /**
     * A var because onDestroyView cancels the deferred, and a cancelled deferred can never be
     * completed, so onViewCreated installs a fresh one for each new view.
     */
    private var controller = CompletableDeferred<SearchNewsFragmentController>()

    /**
     * Stays null when onCreateView finds no window, which tells onDestroyView there is nothing to
     * restore.
     */
    private var previousIsAppearanceLightStatusBars: Boolean? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller.getCompletedValue()?.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = MFragmentSearchNewsBinding.inflate(inflater, container, false)
        this.binding = binding

        val context = binding.root.context

        binding.mSearchToolbar.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(context))
        binding.root.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(context))

        binding.mSearchCloseButton.isVisible = showCloseButton

        // On API 33+ the typed getParcelable is used; older versions use the untyped overload with
        // an as? cast. A missing or non-ColorGroup value falls back to defaultForeground.
        val toolbarTintColor = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(TOOLBAR_TINT_COLOR_KEY, ColorGroup::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(TOOLBAR_TINT_COLOR_KEY) as? ColorGroup
            }
        } ?: ColorGroup.defaultForeground

        binding.mSearchCloseButton.setTextColor(toolbarTintColor.colorForCurrentTheme(context))
        binding.mSearchCloseButton.setOnClickListener {
            Provider.fragmentPresenter.last { it?.popFragment() }
        }

        binding.mSearchCloseButton.text = getString(R.string.ui_close_button)

        applyEdgeToEdgeInsetsConsideringBottomTabBar { insets, bottomInset ->
            binding.mSearchToolbar.setPadding(binding.mSearchToolbar.paddingLeft, insets.top, binding.mSearchToolbar.paddingRight, binding.mSearchToolbar.paddingBottom)
            // Only the top inset reaches the toolbar. The scroll view gets bottom padding unless
            // the close button is hidden and bottomInset is 0, in which case its padding is left
            // untouched.
            if (showCloseButton || bottomInset != 0) {
                binding.mN3kContentScrollView.updatePadding(bottom = insets.bottom)
            }
        }

        // Remember the current status bar appearance so it can be restored in onDestroyView
        activity?.window?.let {
            val windowInsetsController = WindowInsetsControllerCompat(it, binding.root)
            previousIsAppearanceLightStatusBars = windowInsetsController.isAppearanceLightStatusBars
            // Light status bar icons are requested whenever dark mode is off.
            windowInsetsController.isAppearanceLightStatusBars = !requireContext().isDarkModeEnabled()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cleanup runs before cancel. Cancelling a deferred that was never completed makes any
        // later complete call from the pending coroutine return false.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()

        // Local copies of the mutable property and view let the null checks below smart-cast.
        val previousIsAppearanceLightStatusBars = previousIsAppearanceLightStatusBars
        val window = activity?.window
        val view = view
        // The saved appearance is restored only when it was recorded and both the window and view
        // are still available.
        if (previousIsAppearanceLightStatusBars != null && window != null && view != null) {
            WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = previousIsAppearanceLightStatusBars
        }
        binding = null
    }

    /**
     * Evaluates to false when there are no arguments or the key was never stored, because
     * Bundle.getBoolean defaults to false.
     */
    internal val showCloseButton: Boolean
        get() = arguments?.getBoolean(SHOW_CLOSE_BUTTON_KEY) ?: false

    companion object {
        private const val URL_SEARCH_TEMPLATE = "URL_SEARCH_TEMPLATE"
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"
        private const val TOOLBAR_TINT_COLOR_KEY = "TOOLBAR_TINT_COLOR_KEY"
        private const val SHOW_CLOSE_BUTTON_KEY = "SHOW_CLOSE_BUTTON_KEY"

        /**
         * Null optional parameters are not put in the bundle, so their readers fall back to their
         * defaults.
         */
        fun create(urlSearchTemplate: String, tabGroupName: String, showCloseButton: Boolean? = null, toolbarTintColor: ColorGroup? = null): SearchNewsFragment {
            return SearchNewsFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_SEARCH_TEMPLATE, urlSearchTemplate)
                    putString(TAB_GROUP_NAME_KEY, tabGroupName)

                    showCloseButton?.let { putBoolean(SHOW_CLOSE_BUTTON_KEY, it) }
                    toolbarTintColor?.let { putParcelable(TOOLBAR_TINT_COLOR_KEY, it) }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity ?: return
        val arguments = arguments ?: return

        // Without a template no controller is ever created, and every forwarded call does nothing.
        val urlSearchTemplate = arguments.getString(URL_SEARCH_TEMPLATE) ?: return

        controller = CompletableDeferred()
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // If either provider gives null or the binding has gone, the coroutine returns and
            // leaves the controller uncompleted.
            val tabGroupConfigProvider = Provider.asyncSingle { it.tabGroupConfigProvider }.valueOrNull() ?: return@launchWithOuterScope
            val newsArticleOpenerFactory = Provider.newsArticleOpenerFactory.validSingle.valueOrNull() ?: return@launchWithOuterScope
            val binding = binding ?: return@launchWithOuterScope
            controller.complete(
                SearchNewsFragmentController(
                    activity,
                    binding,
                    viewLifecycleOwner.lifecycleScope,
                    Provider.static.userProfile,
                    Provider.static.remoteDataUpdateCoordinator,
                    newsArticleOpenerFactory,
                    tabGroupConfigProvider,
                    urlSearchTemplate,
                    arguments.getString(TAB_GROUP_NAME_KEY),
                )
            )
        }
    }

    /**
     * Visibility changes that arrive before the controller exists are dropped, not queued.
     */
    override fun onTabVisibilityChanged(isVisible: Boolean) {
        controller.getCompletedValue()?.onTabVisibilityChanged(isVisible)
    }
}
