/*
 * Shows one named asset in a web page under a top bar, taking the asset name from the fragment
 * arguments. onCreateView inflates the binding, then onViewCreated pads the top-bar content by the
 * top inset and, in the view lifecycle scope, fetches the presenter factory and fragment presenter
 * from Provider and builds a controller. The controller is handed over through a deferred, so
 * onDestroyView can clean it up only when it was actually built and then cancel the deferred
 * before dropping the binding.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.databinding.MTopBarViewBinding
import kotlinx.coroutines.CompletableDeferred

/**
 * Fragment to display an asset WebView.
 */
public class AssetWebViewFragment : Fragment() {
    private var binding: MTopBarViewBinding? = null
    private val mediaUploadHelper: WebViewMediaUploadHelper = WebViewMediaUploadHelper(this)
    /**
     * Completed once the controller exists; it is replaced with a fresh one on each onViewCreated
     * because onDestroyView cancels the previous one.
     */
    private var controller = CompletableDeferred<AssetWebViewFragmentController>()

    public companion object {
        private const val KEY_ASSET_NAME = "asset_name"
        public fun create(assetName: String): AssetWebViewFragment {
            return AssetWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ASSET_NAME, assetName)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MTopBarViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleanup runs before cancel; if the controller was never built, there is nothing to clean
        // up and only the cancel takes effect.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyEdgeToEdgeInsets { insets ->
            binding?.mTabbarContent?.root?.updatePadding(
                top = insets.top,
            )
        }
        // With no asset name, no controller is created and the web view never loads.
        val assetName = arguments?.getString(KEY_ASSET_NAME) ?: return
        // A new deferred is needed because the one from an earlier view was cancelled, and
        // completing a cancelled deferred has no effect.
        controller = CompletableDeferred()

        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // If either provider value is missing, the coroutine ends without building a
            // controller.
            val viewPresenterFactory = Provider.purchaseFlowViewPresenterFactory.validSingle.valueOrNull() ?: return@launchWithOuterScope
            val fragmentPresenter = Provider.fragmentPresenter.validSingle.valueOrNull() ?: return@launchWithOuterScope
            // The binding is read again inside the coroutine; if the view is already gone, nothing
            // is built.
            val binding = binding ?: return@launchWithOuterScope
            val controller = AssetWebViewFragmentController(
                binding = binding,
                webViewCoroutineScope = viewLifecycleOwner.lifecycleScope,
                userProfile = Provider.static.userProfile,
                viewPresenterFactory = viewPresenterFactory,
                mediaUploadHelper = mediaUploadHelper,
                assetName = assetName,
                fragmentPresenter = fragmentPresenter,
            )
            // This is qualified because the local controller shadows the field.
            this@AssetWebViewFragment.controller.complete(controller)
        }
    }
}
