/*
 * Shows a PageSuiteFragment as a child inside a FrameLayout built in code, set up from a JSON
 * string passed in through create. onCreateView gives the container a fixed id. onViewCreated pads
 * its bottom for the tab bar and then fills it with the child.
 */
package fi.selbenix.maggio.library.integrations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsetsConsideringBottomTabBar
import fi.selbenix.pagesuite.PageSuiteFragment

class PageSuiteTabFragment : Fragment() {
    /**
     * Throws through requireArguments if the fragment was built without create, and is null only
     * if the bundle lacks the key.
     */
    private val configJson: String?
        get() = requireArguments().getString(KEY_CONFIG_JSON)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The fixed id lets the child transaction target this container, and lets findFragmentById
        // find the restored child after recreation.
        return FrameLayout(requireContext()).apply {
            id = R.id.m_pagesuite_tab_container
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        applyEdgeToEdgeInsetsConsideringBottomTabBar { _, bottom ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }

        // The child fragment survives recreation; don't add it twice.
        if (childFragmentManager.findFragmentById(view.id) != null)
            return

        // The return inside skips the error log, so the log below runs only when the argument is
        // missing or PageSuiteFragment.create gives null.
        configJson?.let { json ->
            PageSuiteFragment.create(json)?.also { fragment ->
                childFragmentManager.beginTransaction()
                    .replace(view.id, fragment)
                    .commit()
                return
            }
        }

        Log.error { "Invalid PageSuite config." }
    }

    companion object {
        private const val KEY_CONFIG_JSON = "config-json"
        fun create(configJson: String): PageSuiteTabFragment {
            return PageSuiteTabFragment().apply {
                arguments =
                    bundleOf(
                        KEY_CONFIG_JSON to configJson,
                    )
            }
        }
    }
}
