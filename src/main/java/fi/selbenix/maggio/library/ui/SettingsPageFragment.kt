/*
 * Shows a settings list as a fragment: it inflates a view binding, styles an optional toolbar from
 * its arguments, then waits for five asynchronous dependencies before building an interactor and a
 * SettingsViewController that becomes the RecyclerView adapter. The binding exists only between
 * onCreateView and onDestroyView, and the controller only from the dependency callback until
 * onDestroyView. onDestroyView destroys the controller, drops the binding and clears the
 * subscription bag. The resume, scroll and inset handlers reach the view through these nullable
 * fields, so they do nothing while no view exists.
 */
package fi.selbenix.maggio.library.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentSettingsPageBinding
import fi.selbenix.rxjava.disposables.CompositeDisposable

class SettingsPageFragment : Fragment(), ScrollableFragment {
    /**
     * Holds the dependency subscription made in each onCreateView and is cleared in onDestroyView,
     * so a recreated view adds its new subscription to the same bag.
     */
    private val disposeBag = CompositeDisposable()
    private val userProfile: UserProfile = Provider.static.userProfile
    /**
     * Assigned at the end of onCreateView and nulled in onDestroyView; null means there is no
     * view.
     */
    private var binding: MFragmentSettingsPageBinding? = null
    /**
     * Stays null until the zipped dependencies emit, so an earlier onResume does nothing.
     */
    private var controller: SettingsViewController? = null

    companion object {
        const val SHOW_TOOLBAR_KEY: String = "SHOW_TOOLBAR_KEY"
        const val TOOLBAR_COLOR_KEY: String = "TOOLBAR_COLOR_KEY"
        const val TOOLBAR_TINT_COLOR_KEY: String = "TOOLBAR_TINT_COLOR_KEY"

        // Convenience method for creating SettingsPageFragments that are not shown in a toolbar
        fun newInstance(): SettingsPageFragment {
            // Passing false leaves the toolbar at its layout visibility, but the default colors
            // are still stored and later applied.
            return newInstance(false, ColorGroup.defaultBackground, ColorGroup.defaultForeground)
        }
        /**
         * Keeps the options in the arguments Bundle rather than in fields, so they are read back
         * in onCreateView, including after the system recreates the fragment.
         */
        fun newInstance(
            showToolbar: Boolean,
            @Suppress("NoColorAnd")
            toolbarColor: ColorGroup,
            @Suppress("NoColorAnd")
            toolbarTintColor: ColorGroup,
        ): SettingsPageFragment {
            val f = SettingsPageFragment()
            f.arguments = Bundle().also {
                it.putBoolean(SHOW_TOOLBAR_KEY, showToolbar)
                it.putParcelable(TOOLBAR_COLOR_KEY, toolbarColor)
                it.putParcelable(TOOLBAR_TINT_COLOR_KEY, toolbarTintColor)
            }
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = MFragmentSettingsPageBinding.inflate(inflater, container, false)
        val context = requireContext()
        val closeButton = binding.settingsCloseButton
        binding.root.setBackgroundColor(context.getColor(R.color.m_library_background))
        closeButton.text = getString(R.string.ui_close_button)
        // Asks the presenter's last entry, when it is non-null, to pop a fragment.
        closeButton.setOnClickListener { Provider.fragmentPresenter.last { it?.popFragment() } }

        val settingsToolbar = binding.settingsToolbar
        // Without arguments, the toolbar keeps its layout visibility and neither color is applied.
        arguments?.let { args ->
            if (args.getBoolean(SHOW_TOOLBAR_KEY)) {
                // Only VISIBLE is ever set, so false keeps whatever the layout declares.
                settingsToolbar.visibility = View.VISIBLE
            }
            // API 33 and later use the typed lookup; older versions use the untyped call with a
            // safe cast, so a value of another type becomes null instead of throwing.
            val color =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(
                        TOOLBAR_COLOR_KEY, ColorGroup::class.java
                    )
                } else {
                    @Suppress("DEPRECATION", "NoColorAnd")
                    args.getParcelable(TOOLBAR_COLOR_KEY) as? ColorGroup
                }
            val tintColor =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getParcelable(TOOLBAR_TINT_COLOR_KEY, ColorGroup::class.java)
                } else {
                    @Suppress("DEPRECATION", "NoColorAnd")
                    args.getParcelable(TOOLBAR_TINT_COLOR_KEY) as? ColorGroup
                }
            // The colors are applied as a pair: if either one is missing, neither is set.
            if (color != null && tintColor != null) {
                @Suppress("NoColorAnd")
                settingsToolbar.setBackgroundColor(color.colorForCurrentTheme(context))
                @Suppress("NoColorAnd")
                closeButton.setTextColor(tintColor.colorForCurrentTheme(context))
            }
        }

        // Emits once all five sources have produced a value; the news cache arrives wrapped, and
        // its value is passed to both the interactor and the controller.
        Singles.zipToTuple(
            Provider.asyncOptionalSingle { it.settingsNewsCache },
            Provider.asyncSingle { it.loginStateProvider },
            Provider.navigationCoordinator.single,
            Provider.universalLinkOpener.single,
            Provider.iapRestorer.single
        ).subscribeBy { (newsCache, loginStateProvider, navigationCoordinator, universalLinkOpener, iapRestorer) ->
            var interactor = SettingsPageInteractor(
                activity = requireActivity(),
                iapRestorer = iapRestorer,
                settingsNewsCache = newsCache.value,
                navigationCoordinator = navigationCoordinator,
                universalLinkOpener = universalLinkOpener,
                userProfile = userProfile
            )

            // Given the view lifecycle scope, so coroutines it starts are cancelled when the view
            // is destroyed.
            controller = SettingsViewController(
                context = requireActivity(),
                binding = binding,
                inflater = inflater,
                interactor = interactor,
                loginStateProvider = loginStateProvider,
                settingsNewsCache = newsCache.value,
                coroutineScope = this@SettingsPageFragment.viewLifecycleOwner.lifecycleScope,
                userProfile = userProfile,
            )
            binding.settingsRecyclerView.apply {
                // Disables item change animations.
                itemAnimator = null
                layoutManager = LinearLayoutManager(this@SettingsPageFragment.context)
                // The controller acts as the list adapter.
                adapter = controller
            }
        }.disposeIn(disposeBag)

        // The callback above captures the local binding, not this field.
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // The controller is torn down before the binding it was given is released.
        controller?.onDestroy()
        controller = null
        binding = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Only the visible case is reported; becoming hidden does nothing.
        if (isVisibleToUser) {
            SettingsPageAnalyticsHelper.onUserOpenedSettings()
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top inset pads the toolbar and the bottom inset pads the list; the null checks skip
        // both once the view is gone.
        applyEdgeToEdgeInsets { insets ->
            binding?.settingsToolbar?.updatePadding(top = insets.top)
            binding?.settingsRecyclerView?.updatePadding(bottom = insets.bottom)
        }
    }

    override fun resetScroll() {
        binding?.settingsRecyclerView?.scrollTo(0, 0)
    }

}
