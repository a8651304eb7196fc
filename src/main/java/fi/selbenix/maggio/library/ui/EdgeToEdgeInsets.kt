package fi.selbenix.maggio.library.ui

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fi.selbenix.maggio.library.StandaloneViewModel
import fi.selbenix.maggio.library.standalone.R
import kotlinx.coroutines.launch

/**
 * Runs block with the system bar insets that the activity publishes in its StandaloneViewModel,
 * now and on each change, while the fragment's view is started.
 */
fun Fragment.applyEdgeToEdgeInsets(block: (Insets) -> Unit) {
    val insets = ViewModelProvider(requireActivity())[StandaloneViewModel::class.java].insets
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            insets.collect { block(it) }
        }
    }
}

/**
 * As applyEdgeToEdgeInsets, with the bottom padding the content needs: none while the activity's
 * bottom tab bar is shown (it stands above the navigation bar), else the bottom inset.
 */
fun Fragment.applyEdgeToEdgeInsetsConsideringBottomTabBar(block: (Insets, Int) -> Unit) {
    applyEdgeToEdgeInsets { insets ->
        val bottomTabBar = activity?.findViewById<View>(R.id.m_bottom_navigation_bar)
        block(insets, if (bottomTabBar?.isVisible == true) 0 else insets.bottom)
    }
}
