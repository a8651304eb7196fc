/*
 * Reads its configuration and tab position from the arguments that newInstance writes. Once the
 * editions standalone is ready, it hands the whole tab to a LatestEditionsController. The
 * controller gets the view's lifecycle scope, so its work ends with the view. matches compares the
 * stored configuration with a TabConfiguration field by field.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.databinding.FragmentLatestEditionsBinding
import fi.selbenix.maggio.library.ui.TabConfigEquality
import kotlinx.coroutines.launch

/**
 * An editions tab with the latest editions of its products (see [LatestEditionsController]), set
 * up once the editions are ready.
 */
class LatestEditionsFragment : Fragment(), TabConfigEquality {
    /**
     * Read from the arguments on each access. When it is null, the view is never set up and
     * matches returns false.
     */
    private val config: LatestEditionsFragmentConfig?
        get() = BundleCompat.getParcelable(requireArguments(), KEY_CONFIG, LatestEditionsFragmentConfig::class.java)

    override val position: Int get() = requireArguments().getInt(KEY_POSITION)

    /** The tab still shows this page while it names the same products and time zone. */
    override fun matches(configuration: TabConfiguration): Boolean =
        config?.let {
            // Lists compare element by element, in order. A null array in the configuration never
            // equals the non-null mainProductTags, and for the optional lists null equals only
            // null.
            it.mainProductTags == configuration.mainProductTags?.toList() &&
                it.secondaryProductTags == configuration.secondaryProductTags?.toList() &&
                it.publishDateAdditionalSecondaryProductTags == configuration.publishDateAdditionalSecondaryProductTags?.toList() &&
                it.publishDateTimezone == configuration.publishDateTimezone
        } == true

    private var binding: FragmentLatestEditionsBinding? = null
    /**
     * Holds the controller only while the view lives, and is dropped with it.
     */
    private var controller: LatestEditionsController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentLatestEditionsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a configuration the page stays empty.
        val config = config ?: return
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch {
            val standalone = Provider.editionsStandalone.value() ?: return@launch
            // Read after the wait above, because the view may be gone by then.
            val binding = binding ?: return@launch
            controller = LatestEditionsController(
                context = requireContext(),
                colorsConfig = Provider.static.userProfile.uiConfiguration.colorsConfiguration,
                binding = binding,
                config = config,
                editionsStandalone = standalone,
                scope = scope,
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        controller = null
        binding = null
    }

    companion object {
        private const val KEY_CONFIG = "latestEditionsConfig"
        private const val KEY_POSITION = "position"

        fun newInstance(config: LatestEditionsFragmentConfig, position: Int): LatestEditionsFragment =
            LatestEditionsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_CONFIG, config)
                    putInt(KEY_POSITION, position)
                }
            }
    }
}
