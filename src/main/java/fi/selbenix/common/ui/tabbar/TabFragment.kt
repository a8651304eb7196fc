/*
 * Hosts one tab's screens as children and gives each tab its own back stack. create stores the
 * root fragment and the tab id. onCreateView places the root without a back-stack entry, and
 * replaceFragment pushes later screens on top. Back presses, popping to the root and visibility
 * changes all work on this child stack.
 */
package fi.selbenix.common.ui.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.R

open class TabFragment : Fragment(), TabVisibility {

    /**
     * Set only by create, so a TabFragment made any other way places nothing in onCreateView.
     */
    private var fragment: Fragment? = null
    /**
     * commit returns a non-negative id only for back-stack transactions. The root placement
     * returns a negative number, so this holds the first pushed screen's id, and popToRoot does
     * nothing until a screen has been pushed.
     */
    private var _rootId: Int? = null
    var tabId: Int? = null
        private set

    /**
     * Nested visible TabFragments get the first chance to handle back; returning false lets the
     * caller handle it.
     */
    fun onBackPressed(): Boolean {
        if (handleBackPressed(childFragmentManager)) return true

        return if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            true
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there are no arguments.
        tabId = arguments?.getInt(KEY_TAB)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.richie_tab_fragment, container, false)
        // Added without a back-stack entry, so popping can never remove the root.
        fragment?.let { fragment -> replaceFragment(fragment, false) }
        return root
    }

    override fun onDestroy() {
        fragment = null
        super.onDestroy()
    }

    override fun onTabVisibilityChanged(visible: Boolean) {
        Assertions.assertMainThread()

        var fragment: Fragment?
        try {
            // If reading the children throws, the stored root fragment is used instead.
            fragment = childFragmentManager.fragments.firstOrNull()
        } catch (exception: Exception) {
            Log.warn(exception)
            fragment = this.fragment
        }

        (fragment as? TabVisibility)?.onTabVisibilityChanged(visible)

        if (visible) {
            fragment?.onResume()
        }
    }

    fun popToRoot() {
        Assertions.assertMainThread()
        _rootId ?: return
        // Popping every back-stack transaction inclusively clears every pushed screen and
        // leaves the root.
        childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        Assertions.assertMainThread()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.tab_fragment_container, fragment)

        if (addToBackStack) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack(null)
        }

        val transactionId = transaction.commit()

        if (_rootId == null && transactionId >= 0) _rootId = transactionId
    }

    companion object {
        private const val KEY_TAB = "tab"

        /**
         * Returns false while the library is hidden. Otherwise it stops at the first visible
         * TabFragment that consumes the press.
         */
        fun handleBackPressed(manager: FragmentManager): Boolean {
            Assertions.assertMainThread()
            if (LibraryVisibilityTracker.isLibraryVisible().not()) return false

            return manager.fragments.any { fragment ->
                fragment?.isVisible == true && fragment is TabFragment && fragment.onBackPressed()
            }
        }

        /**
         * The tab id goes into the arguments so that onCreate can read it back as tabId.
         */
        fun create(fragment: Fragment, tab: ITab): TabFragment {
            return TabFragment().apply {
                this.fragment = fragment
                arguments = Bundle().apply { putInt(KEY_TAB, tab.id) }
            }
        }
    }
}
