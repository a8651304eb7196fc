package fi.selbenix.maggio.library.ui.editions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionOpenInformation
import fi.selbenix.maggio.library.standalone.R
import kotlinx.coroutines.launch

/**
 * Overlay that finds the edition an [EditionOpeningInfo] names, has it downloaded when needed and
 * opened at its page, showing a spinner meanwhile; it removes itself when done.
 */
class EditionOpenerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            isClickable = true
            addView(ProgressBar(inflater.context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = BundleCompat.getParcelable(requireArguments(), KEY_INFO, EditionOpeningInfo::class.java)
        viewLifecycleOwner.lifecycleScope.launch {
            val standalone = Provider.editionsStandalone.value()
            // An edition that the catalog on the device does not hold yet (a push's, at the app's first start) is
            // looked up again once the catalog is updated.
            val edition = standalone?.let { info?.resolve(it.editions.editionProvider) ?: it.suspendUpdateFeed().let { _ -> info?.resolve(it.editions.editionProvider) } }
            if (standalone == null || edition == null) {
                Toast.makeText(requireContext(), R.string.ui_error_generic_issue_open_error, Toast.LENGTH_LONG).show()
            } else {
                standalone.editionTapHandler.openEdition(EditionOpenInformation(edition, info?.page))
            }
            parentFragmentManager.beginTransaction().remove(this@EditionOpenerFragment).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val KEY_INFO = "editionOpeningInfo"

        fun create(info: EditionOpeningInfo): EditionOpenerFragment =
            EditionOpenerFragment().apply { arguments = Bundle().apply { putParcelable(KEY_INFO, info) } }
    }
}
