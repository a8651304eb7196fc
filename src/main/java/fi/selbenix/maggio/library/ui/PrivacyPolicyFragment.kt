/*
 * Shows a privacy policy HTML file in a web view, and asks to close itself when the file name
 * argument is missing or the asset pack provider returns nothing for that name. The file name and
 * closeable flag travel through the fragment arguments written by newInstance. onViewCreated
 * checks both, then starts work on the view lifecycle scope that gets the navigation coordinator
 * and consent value, builds a PrivacyPolicyFragmentController and completes the deferred with it.
 * onDestroyView cleans up any delivered controller and cancels the deferred, so each controller
 * lasts for one view only.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.databinding.MCloseableWebviewWithToolbarBinding
import kotlinx.coroutines.CompletableDeferred

class PrivacyPolicyFragment : Fragment() {

    companion object {
        private const val CLOSEABLE_KEY = "CLOSEABLE_KEY"
        private const val POLICY_FILE_NAME_KEY = "POLICY_FILE_NAME_KEY"

        /**
         * Values go into the arguments bundle rather than fields so that they come back when the
         * system recreates the fragment.
         */
        fun newInstance(fileName: String, isCloseable: Boolean): PrivacyPolicyFragment {
            return PrivacyPolicyFragment().apply {
                arguments = Bundle().apply {
                    putString(POLICY_FILE_NAME_KEY, fileName)
                    putBoolean(CLOSEABLE_KEY, isCloseable)
                }
            }
        }
    }

    /**
     * A new deferred is created in onViewCreated because onDestroyView cancels this one, and a
     * cancelled deferred can no longer be completed.
     */
    private var controller: CompletableDeferred<PrivacyPolicyFragmentController> = CompletableDeferred()
    private val assetPackHtmlProvider: AssetPackHtmlProvider = Provider.static.assetPackHtmlProvider

    private var binding: MCloseableWebviewWithToolbarBinding? = null

    // Set when there is no policy file to show; the fragment then closes itself on resume.
    private var closeAfterViewCreated = false

    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MCloseableWebviewWithToolbarBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleanup runs only for a controller already delivered; if the coroutine never completed
        // the deferred, there is nothing to dispose.
        controller.getCompletedValue<PrivacyPolicyFragmentController>()?.cleanup()
        controller.cancel()
        // Reset so that a recreated view checks the arguments again instead of closing on an old
        // flag.
        closeAfterViewCreated = false
        binding = null
    }

    override fun onResume() {
        super.onResume()

        if (closeAfterViewCreated) {
            // Posting with zero delay moves the close out of onResume itself and onto a later
            // message of the current looper.
            AndroidVersionUtils.currentLooperHandler().postDelayed(0L) { navigationCoordinator?.closeFragment(this) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the top and bottom insets become padding; the left and right padding stay as they
        // were.
        applyEdgeToEdgeInsets { insets: Insets ->
            view.setPadding(view.paddingLeft, insets.top, view.paddingRight, insets.bottom)
        }

        val args = arguments
        val fileName = args?.getString(POLICY_FILE_NAME_KEY) ?: run {
            closeAfterViewCreated = true
            return
        }

        // The returned file is only checked for null, not used; the controller loads the page by
        // file name.
        assetPackHtmlProvider.file(AssetPackHtmlFile.File(fileName)) ?: run {
            closeAfterViewCreated = true
            return
        }

        controller = CompletableDeferred()

        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // Without a coordinator no controller is built, and the fragment stays open with an
            // empty view.
            val navigationCoordinator = Provider.navigationCoordinator
                .validSingle
                .valueOrNull() ?: return@launchWithOuterScope

            // The consent becomes null when it is absent or is not a PrivacyPolicyConsent.
            val consent = Provider.asyncOptionalSingle { it.privacyPolicyConsent }.valueOrNull()?.value

            // The binding is read again here because onDestroyView may have cleared it before this
            // point.
            val binding = binding ?: return@launchWithOuterScope

            controller.complete(
                PrivacyPolicyFragmentController(
                    binding = binding,
                    context = binding.root.context,
                    fileName = fileName,
                    isCloseable = args.getBoolean(CLOSEABLE_KEY, false),
                    privacyPolicyConsent = consent as? PrivacyPolicyConsent,
                    urlDownloadQueue = Provider.static.nativeRequestQueue,
                    newsArticleHttpUrlFactory = Provider.static.newsArticleHttpUrlFactory,
                    urlInterceptor = Provider.static.urlInterceptor,
                    removeCallback = { navigationCoordinator.closeFragment(this@PrivacyPolicyFragment) }
                )
            )
        }
    }
}
